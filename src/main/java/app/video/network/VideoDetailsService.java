/*
 * Retrofit implements getVideoDetails as a GET of api.php, sending the url query parameter and
 * parsing the reply into ApiResponse.
 */
package app.video.network;

import app.model.ApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VideoDetailsService {
    @GET("api.php")
    Call<ApiResponse> getVideoDetails(@Query("url") String url);
}
