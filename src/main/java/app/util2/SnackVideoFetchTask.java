/*
 * doInBackground fetches and parses the page from the first execute argument, returning links or
 * storing the caught exception in error and returning null. onPostExecute then runs on the main
 * thread and reports either the links or that stored error to callBack, which must be set before
 * execute.
 */
package app.util2;

import android.os.AsyncTask;
import android.util.Log;

import app.listeners.FetchListener;
import app.model.VideoLinks;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Reads a Snack Video page and reports its og:video and og:image addresses as VideoLinks through
 * the FetchListener set before execute; one instance per request.
 */
public class SnackVideoFetchTask extends AsyncTask<String, Void, VideoLinks> {

    private String TAG = "AppSnackAsyncTask:";

    private FetchListener callBack;
    private Exception error;

    public void setTaskCompleteResponse(FetchListener callback) {
        this.callBack = callback;
    }

    @Override
    public VideoLinks doInBackground(String... strings) {
        String url = strings[0];
        Log.d(TAG, " doInBackground: url " + url);
        try {
            Document snackDoc = Jsoup.connect(url).get();

            // Jsoup returns matches of a comma-separated selector in document order, so the first
            // of the three video properties to appear in the page wins, not the first one listed.
            Element video = snackDoc.select("meta[property=og:video:secure_url], meta[property=og:video:url], meta[property=og:video]").first();
            Element image = snackDoc.select("meta[property=og:image]").first();

            // A missing tag or an empty content attribute becomes an exception, so it reaches
            // onFetchingError the same way a network failure does.
            if (video == null || video.attr("content").equals("")) {
                throw new Exception("No video found on " + url);
            }
            // The image is optional: a page without og:image still succeeds, with a null image
            // address.
            return new VideoLinks(video.attr("content"), image != null ? image.attr("content") : null);

        } catch (Exception e) {
            e.printStackTrace();
            error = e;
        }
        return null;
    }

    @Override
    public void onPostExecute(VideoLinks videoLinks) {
        Log.d(TAG, " onPostExecute: " + videoLinks);
        // A null result only comes from the catch branch, so error is set whenever the else path
        // runs.
        if (videoLinks != null) {
            callBack.onFetchingComplete(videoLinks);
        } else {
            callBack.onFetchingError(error);
        }
    }
}
