package app.video.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /**
     * Base url already ends in api.php/, and the service path adds api.php again relative to it.
     */
    private static final String BASE_URL = System.getProperty("app.url.api", "http://api.example") + "/tiktokapi/api.php/";
    private static Retrofit appRetrofitInstance = null;

    /**
     * Lazily built once; later calls return the same instance and ignore the Context. Not
     * synchronized, so concurrent first calls can build two instances.
     */
    public static Retrofit getRetrofitAppInstance(Context mContext){

        if (appRetrofitInstance == null) {

            OkHttpClient.Builder _okHttpClient = new OkHttpClient.Builder();

            TimeUnit unit = TimeUnit.SECONDS;
            // 30-second timeouts for each of the three settings.
            _okHttpClient.connectTimeout(30, unit)
                    .readTimeout(30, unit)
                    .writeTimeout(30, unit);

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
// set your desired log level
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            _okHttpClient.addInterceptor(logging);

            // Gson instance built with default settings, lenient
            Gson _gson = new GsonBuilder().setLenient().create();

            Retrofit.Builder _builderRetrofit = new Retrofit.Builder();
            _builderRetrofit.baseUrl(BASE_URL);
            _builderRetrofit.client(_okHttpClient.build());
            // Retrofit answers on the main thread by itself only when the VM calls itself Dalvik; the pages'
            // callbacks touch views and toasts, so the main thread is named here for any Android runtime.
            _builderRetrofit.callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post);
            GsonConverterFactory gsonAdapterFactory = GsonConverterFactory.create(_gson);
            _builderRetrofit.addConverterFactory(gsonAdapterFactory);

            appRetrofitInstance = _builderRetrofit.build();

        }
        return appRetrofitInstance;
    }
}
