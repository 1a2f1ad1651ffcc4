/*
 * Starts the app: it initializes the mobile ads SDK, creates the app-open ad helper, publishes
 * itself and its Dagger component through companion fields, and maps the default and monospace
 * typefaces to a bundled font. The companion fields stay null until onCreate runs, so getStr
 * throws if it is called earlier.
 */
package com.teldevo.hd.free.all.videodownloader.app_utils

import android.annotation.SuppressLint
import androidx.multidex.MultiDexApplication
import app.di.AppComponent
import app.di.AppModule
import app.di.DaggerAppComponent
import app.util2.FontReplacer
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.teldevo.hd.free.all.videodownloader.app_ads.DownloaderOpenAdHelper

class DownloaderApp : MultiDexApplication() {

    private class InitializationListener : OnInitializationCompleteListener {
        /**
         * The completion callback does nothing, and no step here waits for it.
         */
        override fun onInitializationComplete(status: InitializationStatus?) {}
    }

    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this,InitializationListener())
        // This runs before downloaderApp and appComponent are assigned, so both statics are still
        // null while the helper is being constructed.
        appOpenManager = DownloaderOpenAdHelper(this)
        downloaderApp = this
        initAppComponent()
        FontReplacer.setAppDefaultFont(this, "DEFAULT", "app_champ_font.ttf")
        FontReplacer.setAppDefaultFont(this, "MONOSPACE", "app_champ_font.ttf")
    }

    private fun initAppComponent() {
        appComponent = DaggerAppComponent.builder().appModule(AppModule(this)).build()
    }

    fun getAppComponent(): AppComponent? {
        return appComponent
    }

    companion object {
        var downloaderApp: DownloaderApp? = null
        /**
         * The lint warning is suppressed because a static field holds a helper built with the
         * application context.
         */
        @SuppressLint("StaticFieldLeak")
        var appOpenManager: DownloaderOpenAdHelper? = null
        var appComponent: AppComponent? = null

        fun getStr(textId: Int): String {
            return downloaderApp!!.getString(textId)
        }

    }

}
