package app.fetch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.listeners.LoadResultsListener;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Second lookup for a link the downloader service marks as external: requests the video URL,
 * follows its redirects and reports the address the request finally ends at.
 */
public class ExternalLinkFetchTask extends AsyncTask<String, Void, String> {

    private String TAG = "AppExternalLinkAsync:";

    private Context mContext;
    private LoadResultsListener callBack;

    public ExternalLinkFetchTask(Context context, LoadResultsListener callback) {
        this.mContext = context;
        this.callBack = callback;
    }

    /**
     * strings[0] is the video URL, strings[1] the service name the downloader service gave it.
     */
    @Override
    public String doInBackground(String... strings) {
        // strings must hold at least two entries. strings[1] is only logged.
        String url = strings[0];
        Log.d(TAG, " doInBackground: " + url + " service: " + strings[1]);

        // OkHttp follows redirects by default, which is what makes the final address reachable
        // below.
        OkHttpClient client = new OkHttpClient();

        Request.Builder request_builder = new Request.Builder();
        request_builder.url(url);
        Request request = request_builder.build();

        try {

            Call call = client.newCall(request);
            // Only the headers are needed: the body is closed unread.
            try (Response response = call.execute()) {
                if (response.isSuccessful()) {
                    // response.request() is the last request of the redirect chain. So this is the
                    // address after every redirect, not the one passed in.
                    return response.request().url().toString();
                }
            }

        } catch (Exception e) {
            // Any URL or network error lands here, and the task then returns null.
            e.printStackTrace();
        }
        // Null means the request failed; onPostExecute reports it as a failure.
        return null;
    }

    @Override
    public void onPostExecute(String videoUrl) {
        Log.d(TAG, " onPostExecute: " + videoUrl);

        if (videoUrl != null) {
            callBack.onLoadVideoResultsFetched(videoUrl);
        } else {
            callBack.onLoadResultsFetchingFailed();
        }
    }

}
