/*
 * Sets up one shared Retrofit client for the app's HTTP calls and hands it out as a singleton. The
 * private constructor runs once, when API_CALL is initialised, and builds an OkHttp client whose
 * first interceptor rebuilds and logs 200 JSON replies. Retrofit converts bodies with Gson and
 * wraps calls as RxJava 2 Observables. getInstance records the caller's activity and returns the
 * same object, and getService makes InstagramService proxies on the shared Retrofit.
 */
package app.feed.api;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 *
 * This class is to used for api calls.
 */

public class ApiClient {

    /**
     * Static and overwritten on every getInstance call, so it always holds the most recent
     * caller's activity, weakly, so a closed screen is not kept.
     */
    private static WeakReference<Activity> mActivity;
    private static Retrofit retrofitAppInstance;
    private static final ApiClient API_CALL = new ApiClient();



    private ApiClient() {
        //handled logging interceptor
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        //building client
        OkHttpClient.Builder clientBuilder=new OkHttpClient.Builder();
        clientBuilder.connectTimeout(2, TimeUnit.MINUTES);
        clientBuilder.readTimeout(2,TimeUnit.MINUTES);
        clientBuilder.writeTimeout(2,TimeUnit.MINUTES);
        // This interceptor is added before the logging interceptor, so it is the outer one and
        // receives each response after the logging interceptor has seen it.
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public final Response intercept(Interceptor.Chain chain) throws IOException {
                return logJsonResponse(chain);
            }
        });

        clientBuilder.addInterceptor(loggingInterceptor);
        OkHttpClient client=clientBuilder.build();

        //creating appRetrofit instance
        if(retrofitAppInstance==null){

            Retrofit.Builder appBuilder=new Retrofit.Builder();
            // Retrofit needs a base URL that ends with a slash. The InstagramService methods pass
            // a full @Url, which takes the place of this base.
            appBuilder.baseUrl(System.getProperty("app.url.instagram", "https://www.instagram.com") + "/");
            appBuilder.addConverterFactory(GsonConverterFactory.create(new Gson()));

            appBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

            appBuilder.client(client);
            retrofitAppInstance=appBuilder.build();
        }
    }
    private void logInPieces(String message)
    {
        // Logcat cuts long entries, so the message is sent in slices of 4050 chars. For a
        // 9000-char message lastPiece is 2, so it logs 0–4049, then 4050–8099, and then at i=2,
        // since 12150 >= 9000, it logs the rest from 8100.
        int maxLogStringSize = 4050;
        int lastPiece = (message.length() / maxLogStringSize);
        for (int i = 0; i <= lastPiece; i++)
        {
            if ((i + 1) * maxLogStringSize >= message.length())
            {
                Log.d("Response::", message.substring(i * maxLogStringSize));
            }
            else
            {
                Log.d("Response::", message.substring(i * maxLogStringSize, (i + 1) * maxLogStringSize));
            }
        }
    }
    public static ApiClient getInstance(Activity activity){
        mActivity = new WeakReference<>(activity);
        return API_CALL;
    }

    //logs the JSON body of a 200 response and passes on a response rebuilt with that body
    public Response logJsonResponse(Interceptor.Chain chain) throws IOException {

        Response response=null;
        try {
            response = chain.proceed(chain.request());

            // Only 200 replies are read and rebuilt; any other code passes through untouched.
            if (response.code() != 200) {
                return response;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return response;
        }
        try {
            // string() consumes the body stream, so a new body has to be attached before the
            // response goes on. A body that is not a JSON object throws here and goes to the
            // catch, which returns the original response.
            JSONObject jsonObject = new JSONObject(response.body().string());
            String modifiedBody=jsonObject.toString();

            //log the final Api response
            logInPieces(modifiedBody);

            ResponseBody body = ResponseBody.create(response.body().contentType(), modifiedBody);
            return response.newBuilder().body(body).build();
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }
    /**
     * A new proxy is made on each call, and every proxy shares the one Retrofit instance and its
     * client.
     */
    public InstagramService getService(){
        return retrofitAppInstance.create(InstagramService.class);
    }
}
