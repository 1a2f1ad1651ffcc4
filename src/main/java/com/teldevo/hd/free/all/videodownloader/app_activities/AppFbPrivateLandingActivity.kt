/*
 * Opens the mobile Facebook site in a VideoWebview and watches every resource its pages load,
 * remembering the latest one whose address contains .mp4. The download card sends that remembered
 * address to DownloadMP4Service as a foreground service, with a timestamped title and the public
 * Downloads folder. Until a video address has been seen, the card only shows a hint. Back steps
 * through the web history before it leaves the screen.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.rw.videowebview.VideoWebview
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_service.DownloadMP4Service

import app.util2.PlatformConstants

/**
 * Private Facebook videos: the user signs in and browses the mobile site in a web view; the last
 * video file a page loaded (when a video is played) is downloaded with the download button.
 */
class AppFbPrivateLandingActivity : AppCompatActivity() {

    private lateinit var webView: VideoWebview
    /**
     * Overwritten by each matching resource and never cleared on navigation, so it may still hold
     * a video from an earlier page.
     */
    private var lastVideoUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_fb_private_landing)

        val progressBar = findViewById<ProgressBar>(R.id.fb_progressBar)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<CardView>(R.id.cvDownload).setOnClickListener { downloadLastVideo() }
        webView = findViewById(R.id.andExoPlayerView)
        webView.settings.domStorageEnabled = true
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The bar is shown from each page start until onPageFinished for that load hides
                // it.
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar.visibility = View.GONE
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                // This is a substring test, so an address with .mp4 only in its query also counts,
                // and whichever match loads last wins.
                if (url != null && url.contains(".mp4")) {
                    lastVideoUrl = url
                }
            }
        })
        // Loading goes through the inner WebView of the VideoWebview, the same object whose
        // history onBackPressed walks.
        webView.webView.loadUrl("https://m.facebook.com")
    }

    private fun downloadLastVideo() {
        val url = lastVideoUrl
        // Copied into a local val so the null check and the intent use one value even if a
        // resource loads meanwhile.
        if (url == null) {
            Toast.makeText(this, R.string.h2_play_video_first, Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(this, DownloadMP4Service::class.java)
        intent.putExtra("URL", url)
        // The title is Download-Video-, the Facebook platform constant, a dash and the current
        // time in milliseconds, so downloads started in different milliseconds get different
        // names.
        intent.putExtra("TITLE", "Download-Video-" + PlatformConstants.PLATFORM_FACEBOOK + "-" + System.currentTimeMillis())
        intent.putExtra("PATH", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath)
        // A service started this way must call startForeground soon after starting on Android 8
        // and later, or the system stops it.
        ContextCompat.startForegroundService(this, intent)
        Toast.makeText(this, R.string.h2_download_started, Toast.LENGTH_SHORT).show()
    }

    override fun onBackPressed() {
        // Back goes to the previous web page while there is one; only then does it close the
        // screen.
        if (webView.webView.canGoBack()) {
            webView.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
