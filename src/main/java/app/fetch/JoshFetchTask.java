/*
 * Fetches a page with Jsoup in the background. On the main thread it parses the text of the page's
 * __NEXT_DATA__ script as JSON and follows props, pageProps, detail and data down to download_url,
 * which goes to JoshCallback.onVideoDetailsFetched. A failed connect leaves the document null and
 * yields onDetailsFetchingFailed("Failed").
 */
package app.fetch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class JoshFetchTask extends AsyncTask<String, Void, Document> {

    public Document JoshDoc;
    public Pattern pattern = Pattern.compile("window\\.data \\s*=\\s*(\\{.+?\\});");
    private Context mContext;
    private String TAG = "AppJoshAsyncTask:";
    private JoshCallback callBack;

    public JoshFetchTask(Context context, JoshCallback callback) {
        mContext = context;
        callBack = callback;
    }

    @Override
    public Document doInBackground(String... urls) {
        String JoshUrl = urls[0];
        Log.d(TAG, " doInBackground: url " + urls[0]);
        try {
            JoshDoc = Jsoup.connect(JoshUrl)
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "doInBackground: Error");
        }
        return JoshDoc;
    }

    @Override
    public void onPostExecute(Document result) {
        Log.d(TAG, " onPostExecute: " + result);
        if (result != null) {
            try {

                // JSON payload embedded in the page's __NEXT_DATA__ script
                String nextData = result.select("script[id=\"__NEXT_DATA__\"]").first().data();

                // When the script tag is missing, first() returns null and data() throws before
                // this check, so the check only catches a tag that has no text.
                if (!nextData.equals("")) {
                    JSONObject jsonObject = new JSONObject(nextData);
                    // Each getJSONObject call throws JSONException when its key is missing or is
                    // not an object; the catch then reports that exception's message instead of a
                    // url.
                    JSONObject oParentObject = jsonObject.getJSONObject("props");
                    JSONObject oParentPagePropsObject = oParentObject.getJSONObject("pageProps");
                    JSONObject oDetailObject = oParentPagePropsObject.getJSONObject("detail");
                    JSONObject oDataObject = oDetailObject.getJSONObject("data");

                    String videoUrl = oDataObject.getString("download_url");

                    callBack.onVideoDetailsFetched(videoUrl);
                } else {
                    callBack.onDetailsFetchingFailed("Url is Empty");
                }
            } catch (Exception e) {
                e.printStackTrace();
                callBack.onDetailsFetchingFailed(e.getLocalizedMessage());
            }
        } else {
            callBack.onDetailsFetchingFailed("Failed");
        }
    }

    public interface JoshCallback {

        void onVideoDetailsFetched(String videoUrl);

        void onDetailsFetchingFailed(String errorMsg);
    }
}
