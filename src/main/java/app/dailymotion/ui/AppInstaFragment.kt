/*
 * Lets the user paste or type a post link, reads the page's og:video address and hands it to the
 * system DownloadManager, which saves the video in the public Downloads directory. A tap on the
 * download card checks storage permissions, then startVideoDownload validates the text and
 * fetchVideoUrl fetches the page on a worker thread, leaving the result in the shared url field.
 * downloadFoundVideo then builds a timestamped file name, and enqueueDownload queues the request,
 * records it in AppAllPlatformsActivity.list and moves to the progress screen. A receiver
 * registered in initViews and unregistered in onDestroy shows a toast when the matching download
 * completes, and every step relies on mContext set in onAttach.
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
import app.util2.LanguageHelper
import app.util2.AppUtils
import app.util2.PlatformConstants
import app.util2.UrlValidator

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import org.jsoup.Jsoup

class AppInstaFragment : Fragment(), View.OnClickListener{
    private val TAG = "AppInstaFragment:"
    private lateinit var layoutHome: NestedScrollView
    private lateinit var downloadManager: DownloadManager
    /**
     * Id returned by the most recent enqueue and overwritten by each later one, so only the latest
     * download's completion produces the success toast; it stays 0 until the first enqueue.
     */
    private var downloadId: Long = 0
    private var clipboardManager: ClipboardManager? = null
    /**
     * Written by fetchVideoUrl's worker thread and read by downloadFoundVideo; null means no video
     * link was found for the current attempt.
     */
    private var url: String? = null

    private lateinit var mContext: Context
    private lateinit var cvDownload: CardView
    private lateinit var cvPaste: CardView
    private lateinit var internetLayout: ConstraintLayout
    private lateinit var myAnimation: LottieAnimationView
    private lateinit var startingDialog: MKLoader
    private lateinit var etSearch: EditText
    private lateinit var tvPaste: TextView


    /**
     * Receives completion broadcasts for every DownloadManager download and filters them by id; a
     * missing extra yields -1, which never equals the 0 or positive value held in downloadId.
     */
    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
            Log.d(TAG, " onDownloadComplete")
            if (downloadId == id) {
                Toast.makeText(mContext, mContext.getString(R.string.video_dow_success), Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Requests both storage permissions together under request code 1, which
     * onRequestPermissionsResult matches to resume the download.
     */
    private fun appPermissionsCheck() {
        var READ_EXTERNAL_PERMISSION =
            ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
        var WRITE_EXTERNAL_PERMISSION =
            ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (READ_EXTERNAL_PERMISSION != PackageManager.PERMISSION_GRANTED || WRITE_EXTERNAL_PERMISSION != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                1
            )
            return
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                // Only the first result, the read permission, decides whether the download
                // resumes; a denial or a cancelled dialog (empty results) does nothing further.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startVideoDownload()
                }
                return
            }
        }
    }

    private fun startVideoDownload() {
        Log.d(TAG, " startVideoDownload")
        var urlForDownload = etSearch.text.toString()
        // The emptiness test is on the untrimmed text, so a field of only spaces passes here and
        // is left to the validator, which sees the trimmed, empty form.
        if (urlForDownload.length > 0) {
            if (UrlValidator.isValidateInstagramUrl(urlForDownload.trim())) {
                if (AppUtils.isConnectionAvailable(mContext)) {
                    // The untrimmed text is passed on; fetchVideoUrl trims it before connecting.
                    fetchVideoUrl(urlForDownload)
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.intenret_down_viodeo), Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.valid_url), Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(mContext, getString(R.string.enter_url_video), Toast.LENGTH_SHORT).show()
        }
    }

    private fun fetchVideoUrl(urlForDownload: String) {
        Log.d(TAG, " fetchVideoUrl: " + urlForDownload)
        // The loader shown here is hidden by the first UI-thread post after the fetch finishes,
        // whether it succeeded or not.
        startingDialog.visibility = View.VISIBLE
        Thread {
            val linkUrl = StringBuilder()
            // Cleared before each fetch so a failed attempt cannot reuse the link from an earlier
            // one.
            url = null
            try {
                // Jsoup's get() blocks on the network, which is why this runs on a separate
                // thread; connection and HTTP status errors arrive as IOException and are handled
                // below.
                val doc = Jsoup.connect(urlForDownload.trim())
                    .userAgent("Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                    .get()
                doc.select("script").forEach { it.html() }
                // The video address is read from the page's og:video meta tags
                val videoTags = doc.select("meta[property=og:video]")
                if (videoTags.isNotEmpty()) {
                    // Only the first non-empty og:video content is kept, so a page with two such
                    // tags still yields a single link.
                    for (videoTag in videoTags) {
                        if (linkUrl.isEmpty()) linkUrl.append(videoTag.attr("content"))
                    }
                    Log.d(TAG, "Video Url : $linkUrl\n")
                    // The trim predicate strips spaces and control characters from both ends of
                    // the extracted link.
                    url = linkUrl.toString().trim { it <= ' ' }
                } else {
                    Log.d(TAG, " Link video is empty: " + videoTags.size)
                    (mContext as Activity).runOnUiThread {
                        Toast.makeText(
                            mContext,
                            "Search This video from facebook and then download it.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                (mContext as Activity).runOnUiThread {
                    Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT).show()
                }
            }
            (mContext as Activity).runOnUiThread {
                try {
                    startingDialog.visibility = View.GONE
                } catch (e: Exception) {
                }
            }
            (mContext as Activity).runOnUiThread {
                try {
                    Thread.sleep(1)
                } catch (e: Exception) {
                }
                // This runs even when no link was found; url is then null, and
                // downloadFoundVideo's catch logs the failure without a second toast, since the
                // user was already told above.
                downloadFoundVideo()
            }
        }.start()

    }


    private fun downloadFoundVideo() {
        // The date and time go down to the second, so only two downloads started within the same
        // second get the same file name.
        val sdf = SimpleDateFormat("yy-MM-dd-HH-mm-ss")
        val currentDate = sdf.format(Date())
        val videoFileName = "Download-Video-" + PlatformConstants.PLATFORM_INSTAGRAM + '-' + currentDate + ".mp4"
        Log.d(TAG, " downloadFoundVideo start : $url")

        // Enqueueing runs on a worker thread; any exception here, including a null url, is caught
        // and logged after hiding the loader; a refused url is also told to the user.
        Thread {
            try {
                // With no link found, url!! throws NullPointerException here, which the catch
                // below handles.
                enqueueDownload(url!!, videoFileName)
            } catch (e: Exception) {
                try {
                    startingDialog.visibility = View.GONE

                } catch (e: Exception) {
                }
                Log.d(TAG, " downloadFoundVideo failed 1 : " + e.message)
                if (url != null) (mContext as Activity).runOnUiThread {
                    Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }


    private fun enqueueDownload(url: String, videoFileName: String) {
        Log.d(TAG, " enqueueDownload :started $url")
        // The file the download is written to in the public Downloads directory; nothing is
        // created on disk here.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), videoFileName)
        // Uri.parse does not check the link; DownloadManager.Request rejects schemes other than
        // http and https by throwing, which reaches downloadFoundVideo's catch.
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
        request.setTitle(videoFileName)
        request.setDescription("Your Video is downloading.")
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)
        // Bit flags combined with or, allowing both mobile data and Wi-Fi.
        request.setAllowedNetworkTypes(
            DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI
        )
        request.setVisibleInDownloadsUi(true)
        request.allowScanningByMediaScanner()
        // The system notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // Same directory and name as file above, so the path stored in the download record matches
        // where DownloadManager writes.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, videoFileName)
        // Storing the id lets onDownloadComplete recognise this download's completion broadcast.
        downloadId = (mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        (mContext as Activity).runOnUiThread {
            Toast.makeText(mContext, mContext.getString(R.string.dow_is_started), Toast.LENGTH_SHORT).show()
        }
        // The download is already queued at this point; this check only decides whether it is
        // recorded in the shared list and the screen changes.
        if (AppUtils.isConnectionAvailable(mContext)) {
            val currentItem = DownloadItem()
            currentItem.itemId = downloadId
            currentItem.itemName = videoFileName
            currentItem.itemDestinationUrl = file.absolutePath
            currentItem.itemOriginUrl = url
            AppAllPlatformsActivity.list.add(currentItem)
            (mContext as Activity).runOnUiThread {
                etSearch.setText("")
            }
            (mContext as AppAllPlatformsActivity).moveToProgressActivity()
        }

    }

    private fun initViews(view: View) {
        cvDownload = view.findViewById<View>(R.id.cvDownload) as CardView
        cvPaste = view.findViewById<View>(R.id.cvPaste) as CardView
        layoutHome = view.findViewById<View>(R.id.layoutHome) as NestedScrollView
        startingDialog = view.findViewById<View>(R.id.mkloader) as MKLoader
        downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Registered on the host context and paired with unregisterReceiver in onDestroy;
        // completions are told apart by id in onReceive.
        mContext.registerReceiver(
            onDownloadComplete,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
        // The platform's clipboard service is an instance of the older
        // android.text.ClipboardManager type, so this cast succeeds and exposes hasText and text.
        clipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        internetLayout = view.findViewById<View>(R.id.internetLayout) as ConstraintLayout
        myAnimation = view.findViewById<View>(R.id.myAnimation) as LottieAnimationView
        etSearch = view.findViewById<View>(R.id.etSearch) as EditText
        tvPaste = view.findViewById<View>(R.id.tvPaste) as TextView

        myAnimation.loop(true)
        // Connectivity is checked once when the view is built, swapping the main layout for the
        // offline layout.
        if (!AppUtils.isConnectionAvailable(mContext)) {
            internetLayout.visibility = View.VISIBLE
            layoutHome.visibility = View.GONE
        } else {
            internetLayout.visibility = View.GONE
            layoutHome.visibility = View.VISIBLE
        }

        cvDownload.setOnClickListener(this)
        cvPaste.setOnClickListener(this)

        Log.d("CheckPasted:", "Insta Pasted Url: " + HomeFragment.pastedVideoUrl)
        // Prefills and starts a download only when the shared pasted link differs from the literal
        // "None" and AppAllPlatformsActivity.currentPosition equals 1.
        if((HomeFragment.pastedVideoUrl != "None")&&(AppAllPlatformsActivity.currentPosition == 1)) {
            etSearch.setText(HomeFragment.pastedVideoUrl)
            // Goes through the download button's path, so storage permission is checked first.
            onClick(cvDownload)
        }
    }

    /**
     * Any exception while looking up or starting the launch intent, for example when the package
     * is not installed, shows the not-installed toast.
     */
    private fun openThisApplication() {
        try {
            val packageName = "com.instagram.android"
            val intent = mContext.packageManager.getLaunchIntentForPackage(packageName)
            startActivity(intent)
        } catch (ex: Exception) {
            Toast.makeText(mContext, mContext.getString(R.string.app_isnt_Dev), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Every method reads mContext, so it must be set here before onCreateView runs initViews.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches neither branch.
        when (v?.id) {
            // With both permissions granted the download starts at once; otherwise it resumes from
            // onRequestPermissionsResult after the request.
            R.id.cvDownload -> {
                if (ContextCompat.checkSelfPermission(
                        mContext, Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat
                        .checkSelfPermission(
                            mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                ) {
                    startVideoDownload()
                } else {
                    appPermissionsCheck()
                }
            }
            R.id.cvPaste -> {
                try {
                    // Reads nothing when the clipboard holds no text; the text is then read again
                    // for the length check and the paste.
                    if (clipboardManager != null && clipboardManager!!.hasText()) {
                        val copiedText: CharSequence = clipboardManager!!.text
                        if (copiedText.length > 0) {
                            val pastedLink = clipboardManager!!.text
                            // Validation uses the trimmed text, but the field receives the text
                            // untrimmed; startVideoDownload trims it again before validating.
                            if (UrlValidator.isValidateInstagramUrl(pastedLink.toString().trim())) {
                                etSearch.setText(pastedLink.toString())
                                Toast.makeText(
                                    mContext,
                                    mContext.getString(R.string.link_pasted),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    mContext,
                                    "Not a valid Instagram Url.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        } else {
                            Toast.makeText(
                                mContext,
                                mContext.getString(R.string.not_to_paste),
                                Toast.LENGTH_SHORT
                            ).show()

                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before inflation; initViews then wires the views, registers the receiver and may
        // start a download, so the returned view is fully set up.
        LanguageHelper.setDefaultLanguage(mContext)
        val view: View = inflater.inflate(R.layout.fragment_app_insta, container, false)
        initViews(view)
        return view
    }

    override fun onDestroy() {
        // Unregisters in onDestroy rather than onDestroyView, so completion toasts still arrive
        // while the fragment exists without a view.
        mContext.unregisterReceiver(onDownloadComplete)
        super.onDestroy()

    }

}
