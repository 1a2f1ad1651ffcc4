/*
 * Downloads a page with Jsoup in the background. On the main thread it uses a regex to pull the
 * object literal assigned to window.data out of the raw HTML, parses it as JSON, and reports its
 * video_url through LikeeCallback.
 */
package app.fetch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LikeeFetchTask extends AsyncTask<String, Void, Document> {

    public Document likeeDoc;
    /**
     * The lazy .+? stops at the first closing brace followed by a semicolon, and because '.' does
     * not match line breaks, the whole object must sit on one line.
     */
    public Pattern pattern = Pattern.compile("window\\.data \\s*=\\s*(\\{.+?\\});");
    private Context mContext;
    private String TAG = "AppLikeeAsyncTask:";

    private LikeeCallback callBack;

    public LikeeFetchTask(Context context, LikeeCallback callback) {
        mContext = context;
        callBack = callback;
    }

    @Override
    public Document doInBackground(String... urls) {
        String LikeeUrl = urls[0];
        Log.d(TAG, " doInBackground: url " + urls[0]);
        try {
            likeeDoc = Jsoup.connect(LikeeUrl)
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "doInBackground: Error");
        }
        return likeeDoc;
    }

    @Override
    public void onPostExecute(Document result) {

        Log.d(TAG, " onPostExecute: " + result);
        if (result != null) {

            try {
                Matcher m = pattern.matcher(result.html());
                // Stays empty if the pattern never matches; new JSONObject("") then throws, and
                // the failure callback receives the parse error message.
                String json = "";
                // the last window.data assignment in the page wins
                while (m.find()) {
                    json = m.group()
                            .replaceFirst("window.data = ", "")
                            .replace(";", "");
                }

                JSONObject jsonObject = new JSONObject(json);
                // Every "_4" in the url is deleted, so ".../clip_4.mp4" becomes ".../clip.mp4".
                String videoUrl = jsonObject.getString("video_url")
                        .replace("_4", "");

                callBack.onVideoDetailsFetched(videoUrl);

            } catch (Exception e) {
                e.printStackTrace();
                callBack.onDetailsFetchingFailed(e.getLocalizedMessage());
            }
        } else {
            callBack.onDetailsFetchingFailed("Failed");
        }
    }

    public interface LikeeCallback {

        void onVideoDetailsFetched(String videoUrl);

        void onDetailsFetchingFailed(String errorMsg);
    }
}
