/*
 * Resolves a tweet link to a direct video URL through a remote service. getVideoId cuts the id
 * segment out of the link, and doInBackground posts it as form field id, returning the raw reply
 * or null. onPostExecute takes the first quoted value after "url" in that reply. If that value is
 * a valid URL it goes to the TwitterVideoCallback; otherwise "Failed" is reported.
 */
package app.fetch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.URLUtil;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TwitterVideoTask extends AsyncTask<String,Void,String> {

    private  String TAG="AppTwitterAsyncTask:";
    /**
     * The base address comes from a system property with a built-in default; the service folder is
     * appended here, and index.php is appended in doInBackground.
     */
    private String BASE_URL=System.getProperty("app.url.twittervideodownloaderpro", "https://twittervideodownloaderpro.com") + "/twittervideodownloadv2/";

    private TwitterVideoCallback callBack;
    private Context mContext;

    public TwitterVideoTask(Context context, TwitterVideoCallback callback) {
        this.mContext=context;
        this.callBack=callback;
    }

    /**
     * Takes the segment after "status/" and stops at a query string if there is one. For
     * .../status/123?s=20, mainurl is "status/123?s=20", a=6 and b=10, giving "123". Without "?",
     * everything after the slash is returned.
     */
    public String getVideoId(String url){
        if(url.contains("?")){
            String mainurl=url.substring(url.indexOf("status"));
            int a=mainurl.indexOf("/");
            int b=mainurl.indexOf("?");
            return mainurl.substring(a+1,b);
        }else{
            String mainurl=url.substring(url.indexOf("status"));
            int a=mainurl.indexOf("/");
            return mainurl.substring(a+1);
        }

    }

    @Override
    public String doInBackground(String... strings) {
        String url = strings[0];
        Log.d(TAG, " doInBackground: url " +strings[0]);
        Log.d(TAG, " doInBackground: id"+getVideoId(url));

        FormBody.Builder builder = new FormBody.Builder();

        builder.add("id", getVideoId(url));

        FormBody requestBody = builder.build();
        OkHttpClient client = new OkHttpClient();

        Request.Builder request_builder = new Request.Builder();
        request_builder.url(BASE_URL+"index.php");
        request_builder.post(requestBody);
        Request request = request_builder.build();

        try {

            Call call = client.newCall(request);
            Response response = call.execute();
            return response.body().string();

        } catch (Exception e) {
            e.printStackTrace();
            // onPostExecute reports the failure on the main thread.
            return null;
        }
    }

    @Override
    public void onPostExecute(String response) {

        Log.d(TAG," onPostExecute: "+ response);

        if(response!=null){
           try {

                   if(response.contains("url")) {

                       String temp1 = response.substring(response.indexOf("url"));

                       // Quotes are counted from the "url" key. For url":"https:\/\/v.x\/a.mp4",
                       // occurrence 0 closes the key, occurrence 1 (a) opens the value and
                       // occurrence 2 (b) closes it.
                       int a = ordinalIndexOf(temp1, "\"", 1);
                       int b = ordinalIndexOf(temp1, "\"", 2);

                       String videoUrl=temp1.substring(a + 1, b);

                       if(videoUrl.contains("\\")){
                           videoUrl=videoUrl.replace("\\","");
                       }

                       if(URLUtil.isValidUrl(videoUrl)){
                           callBack.onVideoDetailsFetched(videoUrl);
                       }else {
                           callBack.onDetailsFetchingFailed("Failed");
                       }

                   }else{
                       callBack.onDetailsFetchingFailed("Failed");
                   }

           }catch (Exception e){
            // A reply that cannot be parsed is reported as a failure.
            e.printStackTrace();
            callBack.onDetailsFetchingFailed("Failed");
           }
        }else {
            callBack.onDetailsFetchingFailed("Failed");

        }
    }

    // Index of the n-th (zero-based) occurrence of substr in str, or -1.
    private static int ordinalIndexOf(String str, String substr, int n) {
        // Starting at -1 makes the first search begin at index 0. Each later pass starts just
        // after the previous hit, and a miss ends the loop early with -1.
        int pos = -1;
        do {
            pos = str.indexOf(substr, pos + 1);
        } while (n-- > 0 && pos != -1);
        return pos;
    }

    public interface TwitterVideoCallback {
        void onVideoDetailsFetched(String url);

        void onDetailsFetchingFailed(String message);
    }


}
