/*
 * Takes a video page link, typed in or pasted from the clipboard, finds the direct video address
 * in the page's og:video meta tag, and hands it to the system DownloadManager. The download button
 * first checks storage permissions, then runs startVideoDownload, then fetchVideoUrl.
 * fetchVideoUrl fetches and parses the page on a worker thread and stores the result in the shared
 * url field. It then calls downloadFoundVideo on the UI thread, which enqueues the request from a
 * second worker thread. A broadcast receiver, registered when the views are built and unregistered
 * in onDestroy, shows a toast when the completed download's id matches the last one enqueued.
 */
package app.dailymotion.ui

import android.Manifest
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.tuyenmonkey.mkloader.MKLoader
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_activities.AppAllPlatformsActivity

import app.clipboard.HomeFragment
import app.model.DownloadItem
import app.util2.AppUtils
import app.util2.LanguageHelper
import app.util2.PlatformConstants
import app.util2.UrlValidator

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.select.Elements

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * mContext is set in onAttach, and onCreateView, initViews and every later handler read it.
 * Several paths cast it to Activity or AppAllPlatformsActivity, so they depend on the fragment
 * being hosted by that activity.
 */
class FacebookDownloadFragment : Fragment(),
    View.OnClickListener {
    private val TAG = "AppFacebookFragment:"
    /**
     * Holds the id from the most recent enqueue. It is 0 until then, and each new download
     * overwrites it, so only the latest download can trigger the completion toast.
     */
    private var downloadId = 0L
    private lateinit var myAnimation:LottieAnimationView
    private lateinit var mContext: Context
    /**
     * The fetch thread sets this to null at the start of each fetch, then to the trimmed og:video
     * value if one is found. downloadFoundVideo reads it later, so it stays null whenever the page
     * gave no link.
     */
    private var url: String? = null
    private lateinit var cvPaste:CardView
    private lateinit var tvPaste: TextView
    private lateinit var cvDownload:CardView
    private lateinit var etSearch:EditText
    private lateinit var downloadManager: DownloadManager
    private lateinit var startingDialog: MKLoader
    /**
     * This is the android.text variant of ClipboardManager, which offers hasText() and text for
     * the paste button.
     */
    private var clipboardManager: ClipboardManager? = null
    private lateinit var layoutHome: NestedScrollView
    private lateinit var internetLayout: ConstraintLayout


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for the fragment's lifetime. Every Toast, system service lookup and runOnUiThread
        // call below goes through this context.
        mContext=context
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        LanguageHelper.setDefaultLanguage(mContext)
        val view = inflater.inflate(R.layout.fragment_app_facebook, viewGroup, false)

        initViews(view)
        return view
    }

    private fun initViews(view: View) {
        cvDownload = view.findViewById(R.id.cvDownload)
        cvPaste=view.findViewById(R.id.cvPaste)
        layoutHome = view.findViewById(R.id.layoutHome)
        startingDialog = view.findViewById(R.id.mkloader)
        downloadManager=mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val intentFilter=IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // This registration happens each time the view is built and is paired with the single
        // unregisterReceiver call in onDestroy.
        mContext.registerReceiver(onDownloadComplete,intentFilter)

        clipboardManager =  mContext.getSystemService(
            Context.CLIPBOARD_SERVICE
        ) as ClipboardManager
        internetLayout = view.findViewById(R.id.internetLayout)
        myAnimation = view.findViewById(R.id.myAnimation)
        etSearch = view.findViewById(R.id.etSearch)
        tvPaste = view.findViewById(R.id.tvPaste)

        myAnimation.loop(true)
        // Connectivity is checked once, when the view is created. With no connection only the
        // offline layout is shown; otherwise only the main layout is shown.
        if (!AppUtils.isConnectionAvailable(mContext)) {
            internetLayout.visibility = View.VISIBLE
            layoutHome.visibility = View.GONE
        } else {
            internetLayout.visibility = View.GONE
            layoutHome.visibility = View.VISIBLE
        }


        cvDownload.setOnClickListener(this)
        cvPaste.setOnClickListener(this)


        Log.d("CheckPasted:","Facebook Pasted Url: "+ HomeFragment.pastedVideoUrl)

        // A URL pasted on the home screen is used only when the sentinel value "None" is not set
        // and this tab is at position 0. In that case the download starts immediately, through
        // the download button's storage permission check.
        if(!HomeFragment.pastedVideoUrl.equals("None") && AppAllPlatformsActivity.currentPosition==0){
            etSearch.setText(HomeFragment.pastedVideoUrl)
            onClick(cvDownload)

        }
    }


    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.cvDownload -> {
                // Both the read and write storage permissions must already be granted to start at
                // once. Otherwise a request is made, and the download resumes from
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(mContext,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startVideoDownload()}
                else { appPermissionsCheck() }
            }
            R.id.cvPaste -> {
                try {
                    if (clipboardManager != null) {
                        // If the clipboard has no text, nothing happens. Empty text gives one
                        // toast. Non-empty text is trimmed only for validation, and the untrimmed
                        // text is what goes into the field. Any exception is printed and otherwise
                        // ignored.
                        if (clipboardManager!!.hasText()) {
                            val data = clipboardManager!!.text
                            if (data.isNotEmpty()) {
                                if (UrlValidator.isValidateFbUrl(data.toString().trim())) {
                                    etSearch.setText(data.toString())
                                    Toast.makeText(mContext,mContext.getString(R.string.link_pasted),Toast.LENGTH_SHORT).show() }
                                else {
                                    Toast.makeText(mContext,mContext.getString(R.string.nonono),Toast.LENGTH_SHORT).show() }
                            }
                            else {
                                Toast.makeText(mContext,mContext.getString(R.string.not_to_paste),Toast.LENGTH_SHORT).show() }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
    /**
     * Returns early when both permissions are present. Otherwise it requests them with request
     * code 1, which onRequestPermissionsResult matches.
     */
    private fun appPermissionsCheck() {
        if (ContextCompat.checkSelfPermission(mContext,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) { return }
        requestPermissions(arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE), 1
        )
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // Only the first entry, which is READ_EXTERNAL_STORAGE in the order requested, decides
            // whether the download starts.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startVideoDownload()
            }
        }
    }

    private fun startVideoDownload() {
        Log.d(TAG, " startVideoDownload")
        // Three checks run in order: non-empty, valid link, then connection. Each failure shows
        // its own toast. For example, input of only spaces trims to "" and gets the last toast,
        // without reaching validation.
        val link = etSearch.text.toString().trim()
        if (link.isNotEmpty()) {
            if (UrlValidator.isValidateFbUrl(link.trim())) {
                if (AppUtils.isConnectionAvailable(mContext)) {
                    fetchVideoUrl(link)
                } else
                    Toast.makeText(mContext, mContext.getString(R.string.oyoysjmfasceg), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.jjkdfjhdkdfssd), Toast.LENGTH_SHORT).show()
            }
        }else
            Toast.makeText(mContext, mContext.getString(R.string.flasdlovioer), Toast.LENGTH_SHORT).show()
    }

    private fun fetchVideoUrl(originalUrl: String) {
        Log.d(TAG, " fetchVideoUrl: "+originalUrl)
        // The loader is shown on the UI thread before the worker starts. It is hidden later in a
        // runOnUiThread block that runs whatever the fetch outcome.
        startingDialog.visibility = View.VISIBLE
        Thread {
            val result = StringBuilder()
            // Clearing the field first means a link from an earlier fetch can't be downloaded
            // again if this fetch finds nothing or fails.
            url = null
            try {
                // The direct video link is read from the page's og:video meta tags
                val doc: Document = Jsoup.connect(originalUrl.trim())
                    .userAgent("Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                    .get()
                // Script elements are removed from the parsed document before the meta tags are
                // queried.
                doc.select("script").remove()

                val links: Elements = doc.select("meta[property=og:video]")
                if (links.isNotEmpty()) {
                    for (link in links) {
                        // Only the first non-empty og:video content value is kept, so a page with
                        // several such tags still gives a single link.
                        if (result.isEmpty()) result.append(link.attr("content"))
                    }
                    Log.d(TAG , "Video Url : $result\n")
                    // The trim predicate drops every leading and trailing character at or below
                    // the space character, control characters included.
                    url = result.toString().trim { it <= ' ' }
                } else {
                    // In this branch url stays null, so the later download step enqueues nothing
                    // and shows no second toast.
                    Log.d(TAG, " Link video is empty: " + links.size)
                    (mContext as Activity).runOnUiThread {
                        Toast.makeText(mContext, mContext.getString(R.string.saerdffsd), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: IOException) {
                // On a network or parse IOException, url also stays null, and the error toast is
                // posted to the UI thread.
                e.printStackTrace()
                (mContext as Activity).runOnUiThread {
                    Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT).show()
                }
            }
            (mContext as Activity).runOnUiThread {
                try {
                    // Hiding the loader is wrapped in a try so any exception here is swallowed and
                    // can't stop the steps that follow.
                    startingDialog.visibility = View.GONE
                } catch (e: Exception) {
                }
            }
            (mContext as Activity).runOnUiThread {
                try {
                    // This is a separate UI task posted after the one that hides the loader, so
                    // downloadFoundVideo runs once the loader is gone.
                    Thread.sleep(1)
                } catch (e: Exception) {
                }
                // This runs even when no og:video tag was found or the page could not be read; url
                // is then null and nothing is enqueued.
                downloadFoundVideo()
            }
        }.start()
    }

    private fun downloadFoundVideo() {
        // Year, month, day, 24-hour clock hour, minutes and seconds. On 3 May 2024 at 14:05:09 the
        // stamp is "24-05-03-14-05-09".
        val timeStamp: String = SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(Date())
        // The name is built as prefix + platform constant + "-" + stamp + ".mp4". With the stamp
        // above this gives "Download-Video-" + PLATFORM_FACEBOOK + "-24-05-03-14-05-09.mp4". The
        // stamp's one-second precision keeps names apart across separate seconds.
        val namePre = "Download-Video-"
        val platform = PlatformConstants.PLATFORM_FACEBOOK
        val extension = ".mp4"
        val fName = namePre + platform + "-" + timeStamp + extension
        Log.d(TAG, " downloadFoundVideo start : " + url)
        Thread {
            try {
                // Enqueueing runs off the UI thread. When url is null, url!! throws
                // NullPointerException, which is caught here. The failure toast is shown only when
                // url is non-null, since a failed fetch has already shown its own toast.
                enqueueDownload(url!!, fName)
            } catch (e: Exception) {
                try {
                    startingDialog.visibility = View.GONE
                } catch (ignored: Exception) {
                }
                Log.d(TAG, " downloadFoundVideo failed 1 : " + e.message)
                if (url != null) (mContext as Activity).runOnUiThread {
                    Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    private fun enqueueDownload(urlLink: String, fileName: String) {
        Log.d(TAG, " enqueueDownload :started $urlLink")
        // The file the download is written to: the name under the public Downloads directory.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)
        // The file path is used only for the stored DownloadItem. The request destination is set
        // separately from the same directory and file name, so the recorded path and the real
        // target agree.
        val uri = Uri.parse(urlLink)
        val request = DownloadManager.Request(uri)
        request.setTitle(fileName)
        request.setDescription("Your Video is downloading.")
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)
        // Downloads may use Wi-Fi or mobile data, including metered and roaming connections.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setVisibleInDownloadsUi(true)
        request.allowScanningByMediaScanner()
        // The system notification stays visible while downloading and remains after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            fileName
        )
        val downloadManager =
            mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The returned id is kept in the field so the completion receiver can recognise this
        // download.
        downloadId = downloadManager.enqueue(request)
        (mContext as Activity).runOnUiThread {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.dow_is_started),
                Toast.LENGTH_SHORT
            ).show()
        }
        // Connectivity is checked again after enqueueing. When offline, the request stays queued
        // but is not recorded in the list, the field is not cleared, and no navigation happens.
        if (AppUtils.isConnectionAvailable(mContext)) {
            val downloadItem = DownloadItem()
            downloadItem.itemId = downloadId
            downloadItem.itemName = fileName
            downloadItem.itemDestinationUrl = file.absolutePath
            downloadItem.itemOriginUrl = urlLink
            // The item is appended to a list held statically on AppAllPlatformsActivity, shared
            // beyond this fragment.
            AppAllPlatformsActivity.list.add(downloadItem)

            (mContext as Activity).runOnUiThread {
                etSearch.setText("")
            }
            (mContext as AppAllPlatformsActivity).moveToProgressActivity()
        }
    }

    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // When the extra is absent the id falls back to -1, which never equals the initial 0
            // or any id this fragment stored.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            Log.d(TAG, " onDownloadComplete")
            // Only a completion for the most recently enqueued id shows the success toast; earlier
            // downloads pass silently.
            if (downloadId == id) {
                Toast.makeText(mContext, mContext.getString(R.string.video_dow_success), Toast.LENGTH_SHORT).show()
            }
        }
    }
    override fun onDestroy() {
        // The receiver registered in initViews is removed before the fragment is torn down.
        mContext.unregisterReceiver(onDownloadComplete)
        super.onDestroy()
    }

    private fun openThisApplication() {
        try {
            // When the package has no launch intent, getLaunchIntentForPackage gives null. Any
            // exception from starting the activity is caught and reported with a long toast.
            startActivity(mContext.packageManager.getLaunchIntentForPackage("com.facebook.katana"))
        } catch (e: Exception) {
            Toast.makeText(mContext, mContext.getString(R.string.fad_appilciaiton), Toast.LENGTH_LONG).show()
        }
    }


}
