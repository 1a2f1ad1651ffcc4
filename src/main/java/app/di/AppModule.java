package app.di;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.teldevo.hd.free.all.videodownloader.app_utils.DownloaderApp;

import androidx.core.content.ContextCompat;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Application-wide objects: the application context, its default shared preferences, and one
 * OkHttp client with the Retrofit instance built on it (the media backend that InfoService asks).
 */
public class AppModule {

    /**
     * The system property app.url.media-backend, when set, replaces this base URL when the
     * Retrofit instance is built.
     */
    private static final String BASE_URL = "http://media-backend.example";

    /**
     * In seconds. It applies separately to connecting, reading and writing, so one call can take
     * longer than 30 seconds in total.
     */
    private static final int TIME_OUT = 30;

    private final DownloaderApp application;

    public AppModule(DownloaderApp application) {
        this.application = application;
    }

    /**
     * Hands out the application rather than an activity, so holders of this context do not keep a
     * screen alive.
     */
    public Context provideApplication() {
        return application;
    }

    public SharedPreferences provideSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    public OkHttpClient provideOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build();
    }

    public Retrofit provideRetrofitBuilder(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("app.url.media-backend", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                // Answers reach the callers on the main thread, as Retrofit does by default on Android.
                .callbackExecutor(ContextCompat.getMainExecutor(application))
                .build();
    }
}
