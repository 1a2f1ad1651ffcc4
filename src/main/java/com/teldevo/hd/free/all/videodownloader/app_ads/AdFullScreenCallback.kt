/*
 * Wraps an optional caller callback for an app-open ad and forwards each event to it. It also
 * keeps DownloaderOpenAdHelper's state in step: isShowingAd is set while the ad is up. On
 * dismissal the flag is cleared and the used ad is dropped, so another load is needed.
 */
package com.teldevo.hd.free.all.videodownloader.app_ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class AdFullScreenCallback(private val listener: FullScreenContentCallback?, private val helper: DownloaderOpenAdHelper) :
    FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        listener?.onAdDismissedFullScreenContent()
        helper.mAppOpenAd = null
        DownloaderOpenAdHelper.isShowingAd = false

    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        listener?.onAdFailedToShowFullScreenContent(adError)
    }

    override fun onAdShowedFullScreenContent() {
        DownloaderOpenAdHelper.isShowingAd = true
        listener?.onAdShowedFullScreenContent()
    }
}
