/*
 * Lazily creates one shared Retrofit that uses a 30-second-timeout OkHttp client logging full
 * bodies, then hands back that same instance on later calls. The static field is the only shared
 * state: the first call fills it and later calls just return it.
 */
package app.network;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static Retrofit retrofit = null;

    /**
     * Applied in seconds to the connect, read and write timeouts alike.
     */
    private static final int TIME_OUT = 30;

    public static Retrofit getRetrofitInstance() {

        // The client builder is set up on every call, but it reaches Retrofit only on a call that
        // finds retrofit still null.
        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
        httpClient.readTimeout(TIME_OUT, TimeUnit.SECONDS);
        httpClient.writeTimeout(TIME_OUT, TimeUnit.SECONDS);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs the headers and full bodies of each request and response.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.addInterceptor(logging);

        if (retrofit == null) {
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl("http://media-backend.example");


            // the converter goes straight into the builder's converter list
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(new Gson()));

            retrofitBuilder.client(httpClient.build());
            retrofit = retrofitBuilder.build();
        }
        return retrofit;
    }


}
