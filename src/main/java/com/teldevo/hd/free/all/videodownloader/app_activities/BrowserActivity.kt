/*
 * Shows the site from the "Model" extra in a WebView created in code, mirrors each page's address
 * into the search field and loads addresses typed there. Dagger fills downloadModel in onCreate.
 * The download card sends the current page address to the info service and lists the returned
 * formats in a dialog, where a tap downloads one and play opens it in AppWebVideoActivity. HLS
 * playlists go to DownloadService and other files to DownloadMP4Service, titled with a platform
 * guessed from the home address.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_service.DownloadMP4Service
import com.teldevo.hd.free.all.videodownloader.app_service.DownloadService
import com.teldevo.hd.free.all.videodownloader.app_utils.DownloaderApp

import app.browser.listeners.ClearClickListener
import app.browser.listeners.DownloadClickListener
import app.browser.listeners.HomeClickListener
import app.browser.listeners.RefreshClickListener
import app.di.DaggerBrowserComponent
import app.quality.DownloadModel
import app.quality.QualityAdapter
import app.util2.PlatformConstants
import app.video.info.VideoFormat
import app.video.info.VideoInfo

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import web.video.client.VideoChromeClient

import javax.inject.Inject

/**
 * In-app browser opened on the site given as the "Model" extra. The download button asks the info
 * service for the formats of the page shown, lists them, and downloads or plays the one picked.
 */
class BrowserActivity : AppCompatActivity() {

    /**
     * Set by the inject call in onCreate; as with any lateinit, reading it before that throws.
     */
    @Inject
    lateinit var downloadModel: DownloadModel

    private lateinit var webView: WebView
    private lateinit var etSearch: EditText
    private var homeUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        // Injection runs before any click can reach onClickCvDownload; the !! throws if the
        // application has no component built.
        DaggerBrowserComponent.builder().appComponent(DownloaderApp.appComponent!!).build().inject(this)

        // Null when the extra is absent; the home button then loads nothing.
        homeUrl = intent.getStringExtra("Model")
        etSearch = findViewById(R.id.mEtSearch)
        // The WebView is created here and added to fill the container, instead of being taken from
        // the layout.
        webView = WebView(this)
        findViewById<FrameLayout>(R.id.mLayoutWebViewContainer).addView(
            webView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Full-screen video of a page is shown in mLayoutVideoView in place of the web view.
        webView.webChromeClient = VideoChromeClient(this, findViewById(R.id.mLayoutVideoView), webView)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each navigation, including redirects and link taps, writes its address into the
                // field and replaces anything the user was typing.
                etSearch.setText(url)
            }
        }

        findViewById<ImageView>(R.id.mImgIcClear).setOnClickListener(ClearClickListener(this))
        findViewById<ImageView>(R.id.mImgIcHome).setOnClickListener(HomeClickListener(this))
        findViewById<ImageView>(R.id.mImgIcRefresh).setOnClickListener(RefreshClickListener(this))
        findViewById<CardView>(R.id.mCvDownload).setOnClickListener(DownloadClickListener(this))
        // The address typed in the field opens on the keyboard's action key.
        etSearch.setOnEditorActionListener { _, _, _ ->
            val typed = etSearch.text.toString().trim()
            webView.loadUrl(if (typed.startsWith("http")) typed else "https://$typed")
            // Returning true consumes every editor action, whichever key sent it.
            true
        }

        // The home address is the first page loaded.
        onClickImgIcHome()
    }

    fun onClickClear() {
        etSearch.setText("")
    }

    fun onClickImgIcHome() {
        homeUrl?.let { webView.loadUrl(it) }
    }

    fun onClickRefresh() {
        webView.reload()
    }

    fun onClickCvDownload() {
        // Nothing happens when no page has been loaded yet.
        val pageUrl = webView.url ?: return
        val loading = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        loading.setTitleText(getString(R.string.h2_fetching))
        loading.show()
        // Both callbacks dismiss the progress dialog first, so it closes whether the call
        // succeeds, fails or returns an error status.
        downloadModel.getVideoInfo(pageUrl, object : Callback<VideoInfo> {
            override fun onResponse(call: Call<VideoInfo>, response: Response<VideoInfo>) {
                loading.dismiss()
                // A non-2xx reply has a null body, so it ends at the same no-video toast as a
                // missing or empty formats list.
                val info = response.body()?.info
                if (info?.formats.isNullOrEmpty()) {
                    Toast.makeText(this@BrowserActivity, R.string.h2_no_video, Toast.LENGTH_SHORT).show()
                } else {
                    // info cannot be null here: a null info makes info?.formats null and takes the
                    // branch above.
                    showFormats(info!!.description, info.formats)
                }
            }

            override fun onFailure(call: Call<VideoInfo>, t: Throwable) {
                loading.dismiss()
                Toast.makeText(this@BrowserActivity, R.string.h2_no_video, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun showFormats(title: String?, formats: List<VideoFormat>) {
        val recyclerView = RecyclerView(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The dialog is built before the adapter so the item listener can close it.
        val dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setView(recyclerView)
            .setNegativeButton(R.string.h2_close, null)
            .create()
        // A tap dismisses the list and starts the download; play leaves the list open, so another
        // format can be picked after returning.
        recyclerView.adapter = QualityAdapter(this, formats, "quality", object : QualityAdapter.OnItemActionListener {
            override fun onItemClicked(item: VideoFormat) {
                dialog.dismiss()
                download(item)
            }

            override fun onItemPlayed(item: VideoFormat) {
                val intent = Intent(this@BrowserActivity, AppWebVideoActivity::class.java)
                intent.putExtra("Model", item.url)
                startActivity(intent)
            }
        })
        dialog.show()
    }

    /**
     * Saves the format into the public Downloads folder under the name the gallery lists
     * ("Download-Video-<PLATFORM>-..."); an HLS playlist goes to DownloadService, a file to
     * DownloadMP4Service.
     */
    private fun download(item: VideoFormat) {
        val platform = when {
            // The platform is a substring test on the home address. An address containing
            // instagram or dailymotion gets that platform, and any other site is labelled Vimeo.
            homeUrl!!.contains("instagram") -> PlatformConstants.PLATFORM_INSTAGRAM
            homeUrl!!.contains("dailymotion") -> PlatformConstants.PLATFORM_DAILY_MOTION
            else -> PlatformConstants.PLATFORM_VIMEO
        }
        // A format URL with ".m3u8" anywhere goes to DownloadService; every other URL goes to
        // DownloadMP4Service with the same three extras.
        val service = if (item.url.contains(".m3u8")) DownloadService::class.java else DownloadMP4Service::class.java
        val intent = Intent(this, service)
        intent.putExtra("URL", item.url)
        intent.putExtra("TITLE", "Download-Video-" + platform + "-" + System.currentTimeMillis())
        intent.putExtra("PATH", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath)
        ContextCompat.startForegroundService(this, intent)
        Toast.makeText(this, R.string.h2_download_started, Toast.LENGTH_SHORT).show()
    }

    override fun onBackPressed() {
        // Back first walks the WebView history and leaves the screen only when there is no earlier
        // page.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
