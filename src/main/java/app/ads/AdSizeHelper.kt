package app.ads

import android.app.Activity
import android.util.DisplayMetrics
import android.widget.LinearLayout
import com.google.android.gms.ads.AdSize

/**
 * Sizes the banner as an anchored adaptive banner as wide as its container (or the screen, while
 * the container has not been laid out yet).
 */
class AdSizeHelper {
    companion object {
        fun getAdSizeForSmartBanner(activity: Activity, adContainer: LinearLayout): AdSize {
            val outMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(outMetrics)
            var widthPixels = adContainer.width.toFloat()
            // A container that has not been laid out yet reports a width of 0, so the screen width
            // is used in its place.
            if (widthPixels == 0f) {
                widthPixels = outMetrics.widthPixels.toFloat()
            }
            // This converts pixels to dp. For example, 1080 pixels at density 2.75 gives 392 after
            // truncation.
            val adWidth = (widthPixels / outMetrics.density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
        }
    }
}
