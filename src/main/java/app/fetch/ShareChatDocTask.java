/*
 * Fetches a page with Jsoup on a background thread. On the main thread it reports the page's
 * og:video:secure_url meta content to a ShareChatCallback, or reports a failure message.
 */
package app.fetch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ShareChatDocTask extends AsyncTask<String, Void, Document> {

    private String TAG = "AppSharechatAsyncTask:";

    private Context mContext;
    public Document ShareChatDoc;
    private ShareChatCallback callBack;

    public ShareChatDocTask(Context context, ShareChatCallback callback) {
        this.mContext = context;
        this.callBack = callback;
    }

    @Override
    public Document doInBackground(String... strings) {

        String url = strings[0];
        Log.d(TAG, " doInBackground: url " + strings[0]);
        try {
            // The parsed document is kept in the public ShareChatDoc field. On failure the field
            // keeps its earlier value, which is null on a fresh task, and that value is returned.
            ShareChatDoc = Jsoup.connect(url).get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "doInBackground: Error");
        }
        return ShareChatDoc;

    }

    @Override
    public void onPostExecute(Document doc) {
        Log.d(TAG, " onPostExecute: " + doc);

        if (doc != null) {
            try {

                String VideoUrl;
                //If video url found use it
                VideoUrl = doc.select("meta[property=\"og:video:secure_url\"]").first().attr("content");
                if (!VideoUrl.equals("")) {
                    //CallBack video url.
                    callBack.onVideoDetailsFetched(VideoUrl);
                } else {
                    //CallBack on error.
                    callBack.onDetailsFetchingFailed("Failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
                callBack.onDetailsFetchingFailed(e.getLocalizedMessage());
            }
        } else {
            callBack.onDetailsFetchingFailed("Failed");

        }
    }

    public interface ShareChatCallback {
        void onVideoDetailsFetched(String url);

        void onDetailsFetchingFailed(String message);
    }

}
