package app.feed.api;

import android.app.Activity;
import android.util.Log;

import e.g.e.j_2;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import m.b0;
import m.e0;
import m.f0;
import m.g0;
import m.k0;
import m.l0;
import m.y;

import org.json.JSONObject;

import p.e0.a.g_2;
import p.z;

/**
 *
 * This class is to used for api calls.
 */

public class ApiClient {

    /**
     * Static and overwritten on every getInstance call, so it always holds the most recent
     * caller's activity.
     */
    private static Activity mActivity;
    private static z retrofitAppInstance;
    private static final ApiClient API_CALL = new ApiClient();



    /**
     * Runs once, for the eager singleton. The base URL set here is replaced by the full URL each
     * service call passes in.
     */
    private ApiClient() {
        //handled logging interceptor
        m.q0.a loggingInterceptor = new m.q0.a();
        loggingInterceptor.c(m.q0.a.a_2.BASIC);

        //building client
        e0.a clientBuilder=new e0.a();
        // Timeouts of two minutes each on the client, for slow endpoints.
        clientBuilder.c(2, TimeUnit.MINUTES);
        clientBuilder.b(2,TimeUnit.MINUTES);
        clientBuilder.d(2,TimeUnit.MINUTES);
        // Added before the logging interceptor, so it sees the response first and rewrites its
        // body.
        clientBuilder.a(new b0() {
            @Override
            public final k0 intercept(b0.a chain) throws IOException {
                return callForApi(chain);
            }
        });

        clientBuilder.a(loggingInterceptor);
        e0 client=new e0(clientBuilder);

        //creating appRetrofit instance
        if(retrofitAppInstance==null){

            z.b_2 appBuilder=new z.b_2();
            appBuilder.a("https://www.instagram.com/");
            j_2 appGson = new j_2();
            p.f0.a.a appConvert = new p.f0.a.a(appGson);
            appBuilder.d.add(appConvert);

            g_2 appAdapter = new g_2(null, false);
            appBuilder.e.add(appAdapter);

            appBuilder.c(client);
            retrofitAppInstance=appBuilder.b();
        }
    }
    private void printSpecificMsg(String message)
    {
        int maxLogStringSize = 4050;
        // Pieces of 4050 characters keep each line under the log size limit. For example, 9000
        // characters are logged as 4050, 4050 and 900.
        int DivideTo = (message.length() / maxLogStringSize);
        for (int i = 0; i <= DivideTo; i++)
        {
            // The last piece takes the rest of the string. An exact multiple, such as 8100, also
            // logs one empty line at the end.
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
    /**
     * Every caller shares the same instance; only mActivity changes.
     */
    public static ApiClient getInstance(Activity activity){
        mActivity = activity;
        return API_CALL;
    }

    //logs the JSON body of a 200 response and passes on a response rebuilt with that body
    public k0 callForApi(b0.a chain) throws IOException {

        k0 response=null;
        try {
            g0 mainRequest=chain.c();
            response = chain.a(mainRequest);

            // Non-200 responses go through as they are, with the body unread.
            if (response.i != 200) {
                return response;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // On a timeout, response is still null, and null is what gets returned.
            return response;
        }
        try {
            // Reading the body consumes it, which is why a new response is built below with the
            // serialised text. A body that is not a JSON object makes this throw, and the catch
            // then returns the consumed response.
            JSONObject jsonObject = new JSONObject(response.l.l());
            String modifiedBody=jsonObject.toString();

            //log the final Api response
            printSpecificMsg(""+modifiedBody);

            g0 request = response.f;
            f0 protocol = response.g;
            int code = response.i;
            String message = response.h;
            y handshake = response.j_3;
            m.z.a headersBuilder = response.k.g();
            k0 networkResponse = response.m;
            k0 cacheResponse = response.n;
            k0 priorResponse = response.o;
            long sentRequestAtMillis = response.p;
            long receivedResponseAtMillis = response.q;
            m.p0.g.c_2 exchange = response.r;
            // The new body keeps the original content type.
            l0 body = l0.c(response.l.b(), modifiedBody);
            if (code < 0) {
                throw new IllegalStateException("code < 0: " + code);
            }
            if (request == null) {
                throw new IllegalStateException("request == null");
            }
            if (protocol == null) {
                throw new IllegalStateException("protocol == null");
            }
            if (message == null) {
                throw new IllegalStateException("message == null");
            }
            m.z headers = headersBuilder.c();
            return new k0(request, protocol, message, code, handshake, headers, body, networkResponse, cacheResponse,
                    priorResponse, sentRequestAtMillis, receivedResponseAtMillis, exchange);
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        }
    }
    public InstagramService getService(){
        return retrofitAppInstance.b(InstagramService.class);
    }
}
