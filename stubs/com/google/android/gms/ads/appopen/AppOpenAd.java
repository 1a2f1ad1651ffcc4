// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served to this
// build. It loads no ad: every load reports "no fill" (error code 3) through the caller's callback.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    /** Never yields an ad: the callback gets onAdFailedToLoad ("no fill") on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation, final AppOpenAdLoadCallback loadCallback) {
        // The orientation, unit ID and request are ignored.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
