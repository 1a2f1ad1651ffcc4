/*
 * Fetches a page with Jsoup in the background, then on the main thread reports through
 * MitronCallback the content of the first og:video meta tag that has one. A failed connect reports
 * "Failed", and a page with no og:video tags reports "Link is empty".
 */
package app.fetch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.util.ArrayList;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class MitronFetchTask extends AsyncTask<String, Void, Document> {

    public Document mitronDoc;
    private Context mContext;
    private String TAG = "AppMitronAsyncTask:";

    private MitronCallback callBack;

    public MitronFetchTask(Context context, MitronCallback callback) {
        mContext = context;
        callBack = callback;
    }

    @Override
    public Document doInBackground(String... urls) {
        String mitronUrl = urls[0];
        Log.d(TAG, " doInBackground: url " + urls[0]);
        try {
            mitronDoc = Jsoup.connect(mitronUrl)
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "doInBackground: Error");
        }
        return mitronDoc;
    }

    @Override
    public void onPostExecute(Document result) {
        Log.d(TAG, " onPostExecute: " + result);
        if (result != null) {

            String videoUrl = "";
            // select returns Elements, which extends ArrayList<Element>, so the assignment
            // compiles without a copy.
            ArrayList<Element> elms = result.select("meta[property=og:video]");
            if (!elms.isEmpty()) {
                // first og:video tag that carries a content attribute
                for (Node elm : elms) {
                    if (elm.hasAttr("content")) {
                        videoUrl = elm.attr("content");
                        break;
                    }
                }
                // If og:video tags exist but none carries content, the loop leaves videoUrl empty,
                // and that empty string is still passed to the success callback.
                callBack.onVideoDetailsFetched(videoUrl);
            } else
                callBack.onDetailsFetchingFailed("Link is empty");

        } else {
            callBack.onDetailsFetchingFailed("Failed");
        }
    }

    public interface MitronCallback {

        void onVideoDetailsFetched(String videoUrl);

        void onDetailsFetchingFailed(String errorMsg);
    }
}
