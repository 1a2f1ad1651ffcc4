/*
 * Keeps at most one app-open ad for the application, loads it on request and shows it over an
 * activity while it is fresh. On creation it registers itself for activity callbacks and as a
 * process lifecycle observer. It records the last started or resumed activity. loadAppOpenStartAd
 * must deliver an ad before showAppOpenAd will show one. The static isShowingAd flag is shared
 * with AdFullScreenCallback, which also clears mAppOpenAd when the ad is dismissed.
 */
package com.teldevo.hd.free.all.videodownloader.app_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_utils.DownloaderApp

import java.util.Date

class DownloaderOpenAdHelper(private val myAppClass: DownloaderApp) :
    LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private val TAG: String = "AppOpenAdHelper:"
    private var mLoadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    /**
     * Null until a load succeeds; public so AdFullScreenCallback can drop it after dismissal.
     */
    var mAppOpenAd: AppOpenAd? = null
    /**
     * Set on each activity start or resume, and set to null when any activity is destroyed.
     */
    private var mRunningActivity: Activity? = null
    /**
     * Epoch milliseconds of the last successful load; stays 0 until then.
     */
    private var mLoadTime = 0L

    companion object {
        /**
         * True between the showed and dismissed events reported through AdFullScreenCallback.
         */
        var isShowingAd = false
    }

    init {
        myAppClass.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Log.d(TAG, "OnLifecycleEvent onStop")

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        //not in use
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        //not in use
    }

    override fun onActivityStarted(activity: Activity) {
        this.mRunningActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        this.mRunningActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        //not in use
    }

    override fun onActivityStopped(activity: Activity) {
        //not in use
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        //not in use
    }

    override fun onActivityDestroyed(activity: Activity) {
        mRunningActivity = null
    }

    // True while the loaded ad is younger than the given number of hours
    private fun checkForLoadingTime(hours: Long): Boolean {
        val diff = Date().time - mLoadTime
        // For 4 hours the limit is 14,400,000 ms; an ad loaded three hours ago (10,800,000 ms)
        // still passes.
        return diff < (hours * 3600000)
    }

    fun isOpenAdAvailable(): Boolean {
        // Requires both a loaded ad and a load less than four hours old.
        return mAppOpenAd != null && checkForLoadingTime(4L)
    }

    fun loadAppOpenStartAd(givenContext: Context) {
        // A fresh ad stops a new request; an ad older than four hours is replaced by loading
        // again.
        if (isOpenAdAvailable()) {
            Log.d(TAG, "Already available App Open Ad ")
            return
        }

        Log.d(TAG, "Requesting App Open Ad ")

        mLoadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {

            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                Log.d(TAG, "onAppOpenAdFailedToLoad : Error: $adError")
            }

            override fun onAdLoaded(appOpenAd: AppOpenAd) {
                super.onAdLoaded(appOpenAd)
                // Only a successful load updates the ad and its time; a failure leaves the
                // previous values untouched.
                mAppOpenAd = appOpenAd
                mLoadTime = Date().time
            }
        }

        // The ad unit id comes from givenContext's resources, while the load itself uses the
        // application object.
        val id = givenContext.getString(R.string.app_open_ad_id)
        val request = AdRequest.Builder().build()
        // Starts the portrait app-open load with the request; the callback gets the ad or the error
        AppOpenAd.load(myAppClass, id, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, mLoadCallback!!)
    }

    fun showAppOpenAd(activity: AppCompatActivity, listener: FullScreenContentCallback?) {
        // When no ad can be shown, the listener still gets a dismissal, so the caller carries on
        // as if an ad had closed.
        if (isShowingAd || !isOpenAdAvailable()) {
            Log.d(TAG, "Can not show ad. Fetching Ad")
            listener?.onAdDismissedFullScreenContent()
            return
        }
        // The wrapper passes events to the listener and resets this helper's state.
        val fullScreenContentCallback: FullScreenContentCallback = AdFullScreenCallback(listener, this)
        mAppOpenAd!!.show(activity)
        // The callback is attached right after show, on the same ad object.
        mAppOpenAd!!.setFullScreenContentCallback(fullScreenContentCallback)

    }
}
