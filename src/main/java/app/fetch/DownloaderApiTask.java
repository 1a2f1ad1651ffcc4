/*
 * Sends a page URL to a downloader web service and turns its JSON reply into a DownloadResponse
 * for a VideoResultsListener. doInBackground posts the URL on a background thread and hands the
 * raw reply text, or null on failure, to onPostExecute on the main thread. onPostExecute parses
 * the reply and calls onVideoResultsFetched on success, or onResultsFetchingFailed when the reply
 * is missing or cannot be parsed.
 */
package app.fetch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.listeners.VideoResultsListener;
import app.model.DownloadResponse;
import app.model.VideoResult;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloaderApiTask extends AsyncTask<String, Void, String> {

    private String TAG = "AppDownloaderFirstAsync:";
    /**
     * The base address comes from the app.url.downloader-api system property, with the built-in
     * default when it is unset; the service path is appended in doInBackground.
     */
    private String BASE_URL=System.getProperty("app.url.downloader-api", "https://downloader-api.example");

    private Context mContext;
    private VideoResultsListener callBack;

    public DownloaderApiTask(Context context, VideoResultsListener callback) {
        this.mContext = context;
        this.callBack = callback;
    }

    @Override
    public String doInBackground(String... strings) {
        String url = strings[0];
        Log.d(TAG, " doInBackground: " + strings[0]);

        FormBody.Builder builder = new FormBody.Builder();

        // The URL is sent as a form-encoded POST field named url, not in the query string.
        builder.add("url", url);

        FormBody requestBody = builder.build();
        OkHttpClient client = new OkHttpClient();

        Request.Builder request_builder = new Request.Builder();
        request_builder.url(BASE_URL+"/services/downloader_api.php");
        request_builder.post(requestBody);
        Request request = request_builder.build();

        try {

            Call call = client.newCall(request);
            // The reply body is returned whatever its HTTP status, so an error page also reaches
            // onPostExecute and fails there if it is not the expected JSON.
            Response response = call.execute();
            return response.body().string();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A network or I/O exception yields null, which onPostExecute reports through
        // onResultsFetchingFailed.
        return null;
    }

    @Override
    public void onPostExecute(String response) {
        Log.d(TAG, " onPostExecute: " + response);

        if (response != null) {
            try {

                DownloadResponse downloadResponse = new DownloadResponse();
                ArrayList<VideoResult> videoResults = new ArrayList<>();

                JSONObject apiResponse = new JSONObject(response);

                // InternalDownload is optional: when it is absent or not a boolean, the flag stays
                // false and the parse continues.
                Boolean apiDownload = false;
                try {
                    apiDownload = apiResponse.getBoolean("InternalDownload");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // VideoResult and Status are required; a missing key throws, and the outer catch
                // reports failure.
                JSONArray array = apiResponse.getJSONArray("VideoResult");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject details = array.getJSONObject(i);

                    VideoResult videoResult = new VideoResult();

                    // Each field is read with getString, so one item that lacks any of these seven
                    // keys fails the whole response.
                    videoResult.setServiceName(details.getString("ServiceName"));
                    videoResult.setTitle(details.getString("Title"));
                    videoResult.setVideoUrl(details.getString("VideoUrl"));
                    videoResult.setThumbnil(details.getString("thumbnil"));
                    videoResult.setAudioUrl(details.getString("AudioUrl"));
                    videoResult.setFileSize(details.getString("FileSize"));
                    videoResult.setQuality(details.getString("Quality"));
                    Log.d(TAG, "onPostExecute: "+details.getString("VideoUrl"));
                    videoResults.add(videoResult);
                }

                downloadResponse.setVideoResult(videoResults);
                downloadResponse.setStatus(apiResponse.getString("Status"));

                callBack.onVideoResultsFetched(downloadResponse, apiDownload);

            } catch (Exception e) {
                e.printStackTrace();
                callBack.onResultsFetchingFailed();
            }
        } else {
            callBack.onResultsFetchingFailed();
        }
    }

}
