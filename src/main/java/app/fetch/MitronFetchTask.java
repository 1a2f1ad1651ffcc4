package app.fetch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import o.b.h.l_2;

/**
 * Reports the first og:video meta content found in the fetched page.
 */
public class MitronFetchTask extends AsyncTask<String, Void, o.b.h.f_2> {

    public o.b.h.f_2 mitronDoc;
    private Context mContext;
    private String TAG = "AppMitronAsyncTask:";

    private MitronCallback callBack;

    public MitronFetchTask(Context context, MitronCallback callback) {
        mContext = context;
        callBack = callback;
    }

    @Override
    public o.b.h.f_2 doInBackground(String... Mitrons) {
        String mitronUrl = Mitrons[0];
        Log.d(TAG, new StringBuilder(" doInBackground: url ")
                .append(Mitrons[0])
                .toString());
        try {
            mitronDoc = ((o.b.f.d_2) h.a.o.a.o(mitronUrl))
                    .b();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "doInBackground: Error");
        }
        return mitronDoc;
    }

    @Override
    public void onPostExecute(o.b.h.f_2 result) {
        Log.d(TAG, " onPostExecute: " + result);
        if (result != null) {

            String videoUrl = "";
            ArrayList<o.b.h.h_2> elms = result.V("meta[property=og:video]");
            // No og:video tag reports "Link is empty".
            if (!elms.isEmpty()) {
                // first og:video tag that carries a content attribute
                for (l_2 elm : elms) {
                    if (elm.r("content")) {
                        videoUrl = elm.e("content");
                        break;
                    }
                }
                // Runs even when no tag had content, so the callback may receive an empty url.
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
