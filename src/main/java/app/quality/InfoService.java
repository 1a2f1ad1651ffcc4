/*
 * Retrofit interface that GETs /api/info, passing the video URL as the query parameter and
 * returning VideoInfo.
 */
package app.quality;

import app.video.info.VideoInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface InfoService {

    @GET("/api/info?")
    Call<VideoInfo> getInfo(@Query("url") String url);

}
