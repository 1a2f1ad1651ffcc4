// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served to this
// build. It loads no ad: every load reports "no fill" (error code 3) through the caller's callback.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
