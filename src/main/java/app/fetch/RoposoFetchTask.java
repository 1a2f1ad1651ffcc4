/*
 * Fetches a page with Jsoup in the background, then on the main thread reads the video url from
 * the og:video meta tag, or from og:video:url when that tag is absent, and reports it through
 * RoposoCallback.
 */
package app.fetch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class RoposoFetchTask extends AsyncTask<String, Void, Document> {

    public Document RoposoDoc;
    private Context mContext;
    private String TAG = "AppRoposoAsyncTask:";

    private RoposoCallback callBack;

    public RoposoFetchTask(Context context, RoposoCallback callback) {
        mContext = context;
        callBack = callback;
    }

    @Override
    public Document doInBackground(String... urls) {
        String RoposoUrl = urls[0];
        Log.d(TAG, " doInBackground: url " + urls[0]);
        try {
            // On a connect error the field keeps its earlier value, null for a fresh task, and
            // that null is returned.
            RoposoDoc = Jsoup.connect(RoposoUrl)
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "doInBackground: Error");
        }
        return RoposoDoc;
    }

    @Override
    public void onPostExecute(Document result) {
        Log.d(TAG, " onPostExecute: "+result);
        if(result != null){
            try {

                // An empty string when no og:video tag exists, so the fallback below is reached.
                String videoUrl = result.select("meta[property=\"og:video\"]").attr("content");

                // fall back to og:video:url when og:video is missing
                if(videoUrl == null || videoUrl.equals("")){
                    // If og:video:url is also absent, first() returns null and the resulting
                    // NullPointerException is caught, so the failure callback receives its message
                    // rather than "Failed".
                    videoUrl =result.select("meta[property=\"og:video:url\"]").first().attr("content");
                }


                // Reached with an empty string only when og:video gives nothing and the
                // og:video:url tag exists with empty content.
                if(!videoUrl.equals("")){
                        callBack.onVideoDetailsFetched(videoUrl);
                    }else{
                        callBack.onDetailsFetchingFailed("Failed");
                    }

            }catch (Exception e){
                e.printStackTrace();
                callBack.onDetailsFetchingFailed(e.getLocalizedMessage());
            }
        }else{
            callBack.onDetailsFetchingFailed("Failed");
        }
    }

    public interface RoposoCallback {

        void onVideoDetailsFetched(String videoUrl);
        void onDetailsFetchingFailed(String errorMsg);
    }
}
