package app.quality;

import android.content.Context;
import android.content.SharedPreferences;

import app.video.info.VideoInfo;

import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Looks up the downloadable formats of a page through InfoService. Its fields are filled by
 * app.di.DownloadModelMembersInjector.
 */
public class DownloadModel {

    private final Context context;

    public SharedPreferences sharedPreferences;

    /**
     * Must be set by the injector before getVideoInfo, or that call throws a NullPointerException.
     */
    public Retrofit retrofit;

    public DownloadModel(Context context) {
        this.context = context;
    }

    /**
     * Asks the info service for the formats of the page at pageUrl; the answer reaches the callback
     * on the main thread.
     */
    public void getVideoInfo(String pageUrl, Callback<VideoInfo> callback) {
        // create builds a new service proxy on each call. enqueue runs the request off the main
        // thread.
        retrofit.create(InfoService.class).getInfo(pageUrl).enqueue(callback);
    }
}
