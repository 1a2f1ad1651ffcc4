/*
 * A splash screen that waits six seconds after each resume and then decides where to go next. If
 * the stored login flag is set, it checks the network and fetches feed details for the stored user
 * id, saving the name, username and profile image URL into preferences. Otherwise it moves on at
 * once. Every route forward ends in moveWithAdToActivity, which shows an app-open ad when the
 * application holds an ad helper and opens AppPrivacyPolicyActivity once the ad is dismissed or
 * fails, or straight away without a helper. initViews must run in onCreate because onResume uses
 * the handler and API helper it creates, and onDestroy disposes the observer and clears pending
 * callbacks.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import app.feed.api.RetrofitApiUtils
import app.feed.response.FeedBundle
import app.util2.AppDownloader
import app.util2.LanguageHelper
import app.util2.PreferencesHelper
import androidx.appcompat.app.AppCompatActivity
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_ads.DownloaderOpenAdHelper
import com.teldevo.hd.free.all.videodownloader.app_utils.DownloaderApp
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import io.reactivex.observers.DisposableObserver

class AppSplashActivity : AppCompatActivity() {
    private val TAG = "SplashLogger:"
    /**
     * Assigned in initViews; callStoriesDetailApi needs it to be set before it runs.
     */
    private lateinit var downloaderRetrofitApiUtils : RetrofitApiUtils
    /**
     * Handler() with no argument binds to the calling thread's looper, which here is the main
     * thread, so moveFurther runs on the UI thread.
     */
    private var handler: Handler? = null
    private var sharedPrefsSaverPreferences: PreferencesHelper? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageHelper.setDefaultLanguage(this)
        setContentView(R.layout.activity_app_splash)
        initViews()
    }
    override fun onResume() {
        super.onResume()
        // Runs again on every resume, so a callback still pending from an earlier resume is
        // removed first; onDestroy removes it too.
        handler!!.removeCallbacksAndMessages(null)
        handler!!.postDelayed(Runnable { moveFurther() }, 6000)
    }

    private fun callStoriesDetailApi() {
        try {
            // When offline, a toast is shown and finishAffinity closes this activity and those
            // below it in the task, so no request is made.
            if (!(AppDownloader(this).isNetworkApplicationAvailable())){
                AppDownloader.setApplicationToast(this,getString(R.string.edsreree))
                finish()
                finishAffinity()
            }else{
                // Fetches the saved user's feed details; the next screen opens from onNext, or
                // from onError when the request fails.
                downloaderRetrofitApiUtils.appGetFullDetailFeed(storyObserver, PreferencesHelper.getPreferencesInstance(
                    this@AppSplashActivity).getString(PreferencesHelper.APP_USERID),"")
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * A single observer instance shared by every request from this activity and disposed in
     * onDestroy.
     */
    private val storyObserver: DisposableObserver<FeedBundle> = object : DisposableObserver<FeedBundle>() {
        override fun onNext(fullDetailModel: FeedBundle) {
            try {
                val saverPreferences = PreferencesHelper.getPreferencesInstance(this@AppSplashActivity)
                saverPreferences.putString(PreferencesHelper.APP_FULLNAME,fullDetailModel.user_detail.user.full_name)
                saverPreferences.putString(PreferencesHelper.APP_USERNAME,fullDetailModel.user_detail.user.username)
                // A missing user, username or profile image inside the response throws here; the
                // catch swallows it and the next screen still opens below.
                saverPreferences.putString(PreferencesHelper.APP_PROFILEIMAGEURL,fullDetailModel.user_detail.user.hdProfileModel.url)
            }catch (e:Exception){
                e.printStackTrace()
            }
            // Runs whether or not the preference writes above succeeded.
            moveWithAdToActivity()
        }

        override fun onError(e: Throwable) {
            // A failed request still moves on; the preferences keep whatever values they held
            // before.
            moveWithAdToActivity()
        }

        override fun onComplete() {
            Log.d(TAG, " onComplete ")
        }
    }

    private fun initViews() {

        try {
            // Starts loading the ad here; moveWithAdToActivity later asks the same helper to show
            // it.
            val appOpenManager: DownloaderOpenAdHelper? = DownloaderApp.appOpenManager
            if (appOpenManager != null) {
                appOpenManager.loadAppOpenStartAd(this)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

        downloaderRetrofitApiUtils = RetrofitApiUtils()
        handler = Handler()
        sharedPrefsSaverPreferences = PreferencesHelper(this)
    }

    private fun moveFurther() {
        val isInstaLogin = PreferencesHelper.getPreferencesInstance(this@AppSplashActivity).getBoolean(PreferencesHelper.APP_ISINSTALOGIN)
        if (isInstaLogin){
            Log.d(TAG, " Already login")
            // Only a stored login triggers the network request; its observer then handles
            // navigation.
            callStoriesDetailApi()
        }else{
            Log.d(TAG, " First time login")
            moveWithAdToActivity()
        }
    }

    override fun onDestroy() {
        // Disposing stops the pending request, so onNext and onError do not open a screen after
        // this activity is destroyed.
        storyObserver.dispose()
        handler!!.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun moveWithAdToActivity() {
        // Reads the helper again at this point; when it is null, the else branch navigates without
        // an ad.
        if (DownloaderApp.appOpenManager != null) {
            DownloaderApp.appOpenManager!!.showAppOpenAd(
                this,
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        val intent = Intent(this@AppSplashActivity, AppPrivacyPolicyActivity::class.java)
                        startActivity(intent)
                        // The splash finishes as it hands off, so going back from the next screen
                        // does not return to it.
                        finish()
                        Log.d("SplashManagerLogs", "Splash onAdDismissedFullScreenContent")
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        super.onAdFailedToShowFullScreenContent(adError)
                        val intent = Intent(this@AppSplashActivity, AppPrivacyPolicyActivity::class.java)
                        startActivity(intent)
                        finish()
                        Log.d("SplashManagerLogs", "Splash onAdFailedToShowFullScreenContent")
                    }

                    // Only logs; navigation waits until the ad is dismissed.
                    override fun onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent()
                        Log.d("SplashManagerLogs", "Splash onAdShowedFullScreenContent")
                    }
                }
            )
        }else{
            val intent = Intent(this@AppSplashActivity, AppPrivacyPolicyActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

}
