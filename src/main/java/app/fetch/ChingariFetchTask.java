/*
 * Downloads a page with Jsoup on a background thread, then on the main thread reads the content of
 * its og:video:secure_url meta tag and reports it through ChingariCallback. doInBackground stores
 * the Document in a field and returns it. A connect failure leaves that field null, which
 * onPostExecute turns into onDetailsFetchingFailed("Failed").
 */
package app.fetch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ChingariFetchTask extends AsyncTask<String, Void, Document> {

    public Document ChingariDoc;
    private Context mContext;
    private String TAG = "AppChingariAsyncTask:";

    private ChingariCallback callBack;

    public ChingariFetchTask(Context context, ChingariCallback callback) {
        mContext = context;
        callBack = callback;
    }

    @Override
    public Document doInBackground(String... urls) {
        String ChingariUrl = urls[0];
        Log.d(TAG, " doInBackground: url " + urls[0]);
        try {
            ChingariDoc = Jsoup.connect(ChingariUrl)
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "doInBackground: Error");
        }
        return ChingariDoc;
    }

    @Override
    public void onPostExecute(Document result) {
        Log.d(TAG, " onPostExecute: "+result);
        if(result != null){
            try {

                // If no such tag exists, first() returns null and attr throws a
                // NullPointerException; the catch below then reports that exception's message.
                String videoUrl = result.select("meta[property=\"og:video:secure_url\"]").first().attr("content");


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

    public interface ChingariCallback {

        void onVideoDetailsFetched(String videoUrl);
        void onDetailsFetchingFailed(String errorMsg);
    }
}
