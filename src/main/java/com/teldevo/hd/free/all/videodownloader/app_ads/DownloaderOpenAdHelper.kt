package com.teldevo.hd.free.all.videodownloader.app_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_utils.DownloaderApp

import e.g.b.c.a.x.a
import e.g.b.c.f.a.aq
import e.g.b.c.f.a.ar
import e.g.b.c.f.a.bq
import e.g.b.c.f.a.cr
import e.g.b.c.f.a.hq
import e.g.b.c.f.a.kk
import e.g.b.c.f.a.nt
import e.g.b.c.f.a.ot
import e.g.b.c.f.a.q50
import e.g.b.c.f.a.qq
import e.g.b.c.f.a.xr

import java.util.Date
import java.util.Objects

/**
 * Keeps a single app-open ad, tracks the current activity, and shows the ad when asked.
 */
class DownloaderOpenAdHelper(private val myAppClass: DownloaderApp) :
    LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private val TAG: String = "AppOpenAdHelper:"
    private var mLoadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    var mAppOpenAd: AppOpenAd? = null
    /**
     * Cleared when any activity is destroyed, even one that is not the current one.
     */
    private var mRunningActivity: Activity? = null
    private var mTimeHelper = 0L

    companion object {
        /**
         * Shared across instances to block a second show while one ad is on screen.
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
        val diff = Date().time - mTimeHelper
        // Example: with hours = 4 the limit is 14,400,000 ms, so an ad loaded 5 hours ago counts
        // as expired.
        return diff < (hours * 3600000)
    }

    fun isOpenAdAvailable(): Boolean {
        // Null before the first load and after dismissal, and treated as missing once older than 4
        // hours.
        return mAppOpenAd != null && checkForLoadingTime(4L)
    }

    fun loadAppOpenStartAd(givenContext: Context) {
        // Skips a new request while a fresh ad is held.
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
                mAppOpenAd = appOpenAd
                // The load time is the reference for the 4-hour age check.
                mTimeHelper = Date().time
            }
        }

        val id = givenContext.getString(R.string.app_open_ad_id)
        val requestData = nt()
        requestData.d.add("B3EEABB8EE11C2BE770B684D95219ECB")
        val request = ot(requestData)
        val loadCallback = mLoadCallback
        a.g(myAppClass, "Context cannot be null.")
        a.g(id, "adUnitId cannot be null.")
        val adapterFactory = q50()
        val requestConverter = aq.a
        // Creates the SDK's ad manager directly and starts the load with the request
        try {
            val adConfig = bq.b()
            val clientFactory: ar = cr.a.c
            Objects.requireNonNull(clientFactory)
            val adManager = qq(clientFactory, myAppClass, adConfig, id, adapterFactory).d(myAppClass, false) as xr?
            val orientationConfig = hq(1)
            // If no ad manager is created the request is simply not made and the callback never
            // fires.
            if (adManager != null) {
                adManager.m1(orientationConfig)
                adManager.P1(kk(loadCallback, id))
                adManager.b0(requestConverter.a(myAppClass, request))
            }
        } catch (exception: RemoteException) {
            a.O2("#007 Could not call remote method.", exception)
        }
    }

    fun showAppAppOpenAd(activityAppOpen: AppCompatActivity, listener: FullScreenContentCallback?) {
        // When no ad can be shown the caller still gets a dismissed callback, so its flow carries
        // on.
        if (isShowingAd || !isOpenAdAvailable()) {
            Log.d(TAG, "Can not show ad. Fetching Ad")
            listener?.onAdDismissedFullScreenContent()
            return
        }
        val fullScreenContentCallback: FullScreenContentCallback = AdFullScreenCallback(listener, this)
        mAppOpenAd!!.show(activityAppOpen)
        // The callback is set after show is called.
        mAppOpenAd!!.setFullScreenContentCallback(fullScreenContentCallback)

    }
}
