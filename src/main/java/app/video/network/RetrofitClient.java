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
    public static Retrofit getRetrofitAppInstance(Context context){

        if (appRetrofitInstance == null) {

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

            TimeUnit unit = TimeUnit.SECONDS;
            // 30-second timeouts for each of the three settings.
            clientBuilder.connectTimeout(30, unit)
                    .readTimeout(30, unit)
                    .writeTimeout(30, unit);

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
// set your desired log level
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(logging);

            // Gson instance built with default settings, lenient
            Gson gson = new GsonBuilder().setLenient().create();

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(BASE_URL);
            retrofitBuilder.client(clientBuilder.build());
            // Retrofit answers on the main thread by itself only when the VM calls itself Dalvik; the pages'
            // callbacks touch views and toasts, so the main thread is named here for any Android runtime.
            retrofitBuilder.callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post);
            GsonConverterFactory converterFactory = GsonConverterFactory.create(gson);
            retrofitBuilder.addConverterFactory(converterFactory);

            appRetrofitInstance = retrofitBuilder.build();

        }
        return appRetrofitInstance;
    }
}
