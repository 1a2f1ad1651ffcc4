/*
 * Lets the user paste or type a web page address and download the video that page declares.
 * Tapping the download card checks storage permissions and connectivity, then fetchVideoUrl loads
 * the page on a worker thread with Jsoup, removes its scripts and stores the og:video meta content
 * in the url field. Back on the UI thread it hides the loader and calls downloadFoundVideo, which
 * enqueues a DownloadManager request from another thread and keeps the returned id in downloadId.
 * The completion receiver is registered in initViews and unregistered in onDestroy, and it shows a
 * toast only when a finished download matches that id.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.ClipboardManager
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import com.tuyenmonkey.mkloader.MKLoader
import com.teldevo.hd.free.all.videodownloader.R

import app.util2.AppUtils

import org.apache.commons.io.FileUtils
import org.jsoup.Jsoup

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class AppTestActivity : AppCompatActivity(), View.OnClickListener {

    private val TAG = "TestLog:"

    private var mContext: Context? = null
    private var downloadManager: DownloadManager? = null
    /**
     * Holds the id returned by the most recent enqueue and stays 0 until then; each enqueue
     * overwrites it, so when an earlier download finishes after a newer one has started, no toast
     * appears for it.
     */
    private var downloadId: Long = 0
    /**
     * Written by the page-fetch thread and read by the download thread.
     */
    private var url: String? = null
    private var clipboardManager: ClipboardManager? = null
    private lateinit var startingDialog: MKLoader
    private lateinit var tvPaste: TextView
    private lateinit var etSearch: EditText
    private lateinit var layoutHome: NestedScrollView
    private lateinit var cvDownload: CardView


    /**
     * Asks for both storage permissions together when either one is missing, with request code 1.
     * The cast of mContext to Activity works only because initViews sets mContext to this
     * activity, so this must not run before onCreate.
     */
    private fun appPermissionsCheck() {
        if (ContextCompat.checkSelfPermission(this.mContext!!, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this.mContext!!, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.mContext as Activity, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }
    }


    /**
     * Copies the file under its own name into the public DCIM directory; the third argument of
     * FileUtils.copyFile keeps the source's modification date.
     */
    private fun copyVideoToGallery(sourceFile: File) {
        val destinationFile = File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).absolutePath)
        if (sourceFile.exists()) {
            if (destinationFile.exists() && !destinationFile.isDirectory) {
                throw IllegalArgumentException("Destination '$destinationFile' is not a directory")
            }
            FileUtils.copyFile(sourceFile, File(destinationFile, sourceFile.name), true)
            Toast.makeText(this.mContext!!, "Video copied.", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this.mContext!!, "File not exists.", Toast.LENGTH_SHORT).show()
        }
    }

    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // A broadcast without the id extra yields -1, which matches neither the initial 0 nor
            // an id from enqueue.
            val referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            Log.d(TAG, " onDownloadComplete")
            if (downloadId == referenceId) {
                Toast.makeText(mContext!!, mContext!!.getString(R.string.video_dow_success), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun startVideoDownload() {
        Log.d(TAG, " startVideoDownload")
        // Trimmed first, so input made only of spaces counts as empty and shows the enter-URL
        // toast.
        val myUrl = etSearch.text.toString().trim()
        if (myUrl.length > 0) {
            if (AppUtils.isConnectionAvailable(mContext!!)) {
                fetchVideoUrl(myUrl)
            } else {
                Toast.makeText(this.mContext!!, this.mContext!!.getString(R.string.intenret_down_viodeo), Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this.mContext!!, getString(R.string.enter_url_video), Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Shows the loader, then does the network work on a new thread, because Jsoup's get() blocks.
     */
    private fun fetchVideoUrl(myUrl: String) {
        Log.d(TAG, " fetchVideoUrl: $myUrl")
        startingDialog.visibility = View.VISIBLE
        val act = this@AppTestActivity
        // Cleared first, so a page without the tag does not download the previous page's video.
        url = null
        Thread {
            val sb = StringBuilder()
            try {
                val doc = Jsoup.connect(myUrl.trim())
                    .userAgent("Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                    .get()
                // strip scripts before reading the og:video meta tags
                val scriptIterator = doc.select("script").iterator()
                while (scriptIterator.hasNext()) {
                    scriptIterator.next().remove()
                }
                // Several og:video tags are joined with no separator, so contents "a" and "b" give
                // the url "ab".
                val headTags = doc.select("meta[property=og:video]")
                if (!headTags.isEmpty()) {
                    val headTagIterator = headTags.iterator()
                    while (headTagIterator.hasNext()) {
                        val headTag = headTagIterator.next()
                        sb.append(headTag.attr("content"))
                    }
                    Log.d(act.TAG, "Video Url : $sb\n")
                    // url is only set when at least one og:video tag exists; on an exception or a
                    // page without the tag it stays null.
                    act.url = sb.toString().trim { it <= ' ' }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            (act.mContext as Activity).runOnUiThread {
                try {
                    // This runnable is posted before the download one, so the loader is hidden
                    // before downloadFoundVideo runs.
                    act.startingDialog.visibility = View.GONE
                } catch (e: Exception) {
                }
            }

            (act.mContext as Activity).runOnUiThread {
                try {
                    Thread.sleep(1)
                } catch (e: Exception) {
                }
                // Called even when no video address was found; with url null, the !! in
                // downloadFoundVideo's thread throws and its catch logs the failure.
                act.downloadFoundVideo()
            }
        }.start()
    }

    private fun downloadFoundVideo() {
        var currentTime: String
        var title = ""

        val date = Date()
        // Year, month, day, hour, minute and second, so 14:05:09 on 3 July 2024 gives
        // "24-07-03-14-05-09" and the title "Download-Video24-07-03-14-05-09.mp4".
        val simpleDateFormat = SimpleDateFormat("yy-MM-dd-HH-mm-ss")
        currentTime = simpleDateFormat.format(date)
        title = "Download-Video${currentTime}.mp4"

        Log.d(TAG, " downloadFoundVideo start : $url")

        val act = this@AppTestActivity
        // enqueueDownload runs off the UI thread, and any exception it throws, including a null
        // url, is caught and logged here.
        Thread {
            try {
                act.enqueueDownload(act.url!!, title)
            } catch (e: Exception) {
                try {
                    act.startingDialog.visibility = View.GONE
                } catch (e2: Exception) {
                }
                Log.d(act.TAG, " downloadFoundVideo failed 1 : ${e.message}")
            }
        }.start()
    }


    private fun enqueueDownload(url: String, title: String) {
        Log.d(TAG, " enqueueDownload :started $url")
        // Only its absolutePath is used, passed as the subpath under the public Downloads
        // directory.
        val myfile = File(title)
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)

        // Resolved relative to the process's working directory, not to external storage.
        val musicDir = File(Environment.DIRECTORY_MUSIC)
        if (!musicDir.exists()) {
            try {
                musicDir.mkdir()
            } catch (e: Exception) {
            }
        }
        request.setTitle(title)
        request.setDescription("Your Video is downloading.")
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)
        // Allows both Wi-Fi and mobile data, matching the metered and roaming flags above.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)

        request.setVisibleInDownloadsUi(true)
        request.allowScanningByMediaScanner()
        // The notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(
            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
        )

        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS, myfile.absolutePath
        )
        // Stores the id from enqueue, which onDownloadComplete compares against; this write
        // happens on the download thread.
        downloadId = (mContext!!
            .getSystemService(DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }


    /**
     * Must run first in onCreate: mContext is set here before any use of mContext!!, and the
     * receiver registered here is unregistered in onDestroy.
     */
    private fun initViews() {
        mContext = this
        layoutHome = findViewById(R.id.layoutHome)
        startingDialog = findViewById(R.id.mkloader)
        downloadManager = mContext!!.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        mContext!!.registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        clipboardManager = mContext!!.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        etSearch = findViewById(R.id.etSearch)
        tvPaste = findViewById(R.id.tvPaste)
        cvDownload = findViewById(R.id.cvDownload)
        tvPaste.setOnClickListener(this)
        cvDownload.setOnClickListener(this)
    }

    /**
     * Returns true only for addresses containing facebook.com or fb.watch; the YouTube branch and
     * every other address give false.
     */
    private fun isValidateFbUrl(fbUrl: String): Boolean {
        return if (fbUrl.contains("facebook.com") || fbUrl.contains("fb.watch")) {
            true
        } else if (!fbUrl.contains("://youtu.be/") && fbUrl.contains("youtube.com/watch?v=")) {
            false
        } else {
            false
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_test)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a denied permission is requested again each time the screen
        // returns.
        appPermissionsCheck()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvPaste -> {
                try {
                    // When the clipboard has no text, nothing happens and no toast is shown.
                    if (clipboardManager != null) {
                        if (clipboardManager!!.hasText()) {
                            if (clipboardManager!!.text.length > 0) {
                                etSearch.setText(clipboardManager!!.text.toString())
                                Toast.makeText(mContext!!, mContext!!.getString(R.string.link_pasted), Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(mContext!!, mContext!!.getString(R.string.not_to_paste), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
            R.id.cvDownload -> {
                // Downloading starts only with both permissions granted; otherwise the same
                // request as in onResume is made again.
                if (ContextCompat.checkSelfPermission(this.mContext!!, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.mContext!!, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startVideoDownload()
                } else {
                    appPermissionsCheck()
                }
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the registerReceiver call in initViews.
        mContext!!.unregisterReceiver(onDownloadComplete)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
    }

}
