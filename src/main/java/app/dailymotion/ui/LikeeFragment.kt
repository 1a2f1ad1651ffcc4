/*
 * Takes a link the user types or pastes, checks it, resolves it into a direct video address
 * through LikeeFetchTask and hands that address to the system DownloadManager. Control runs from
 * the download card click through the storage permission check to startVideoDownload, then
 * fetchVideoUrl, whose callback calls downloadFoundVideo, which names the file and calls
 * enqueueDownload on a worker thread. The id returned by enqueue is kept in downloadId so the
 * receiver registered in initViews can tell which completion to announce. Each queued item is also
 * appended to AppAllPlatformsActivity.list. mContext must be set by onAttach before onCreateView
 * runs, and the receiver registered there is released in onDestroy.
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
import app.fetch.LikeeFetchTask
import app.model.DownloadItem
import app.util2.AppUtils
import app.util2.LanguageHelper
import app.util2.PlatformConstants
import app.util2.UrlValidator
import app.video.dialogs.DisclaimerDialog

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

class LikeeFragment : Fragment(), View.OnClickListener {

    private lateinit var layoutHome: NestedScrollView
    private lateinit var cvDownload: CardView
    private lateinit var cvPaste: CardView
    private lateinit var startingDialog: MKLoader
    private lateinit var downloadManager: DownloadManager
    /**
     * Id of the most recently enqueued request; it starts at 0 and each new download overwrites
     * it, so only the latest one gets the completion toast.
     */
    private var downloadId: Long = 0
    /**
     * Uses the android.text ClipboardManager, whose hasText and text members are what onClick
     * reads.
     */
    private var clipboardManager: ClipboardManager? = null
    private lateinit var internetLayout: ConstraintLayout
    private lateinit var myAnimation: LottieAnimationView
    /**
     * Set in onAttach; every other method reads it, so none of them may run before the fragment is
     * attached.
     */
    private lateinit var mContext: Context
    private lateinit var etSearch: EditText
    private lateinit var tvPaste: TextView
    private val TAG = "AppLikeeFragment" + ":"


    // on download complete
    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // A broadcast without the extra yields -1, which cannot equal the initial 0 or a
            // stored id, so it shows nothing.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            Log.d(TAG, " onDownloadComplete")
            if (downloadId == id) {
                Toast.makeText(mContext, mContext.getString(R.string.video_dow_success), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Asks for both storage permissions in one request with code 1, which
     * onRequestPermissionsResult matches; nothing is asked when both are already granted.
     */
    private fun appPermissionsCheck() {
        if (ContextCompat.checkSelfPermission(
                mContext, Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 1
            )
        }
    }

    /*Click of download here*/
    private fun startVideoDownload() {
        // Reads the field and takes the first link PlatformConstants.pullLinks finds. Then it
        // branches: an empty link, a link UrlValidator rejects and a missing connection each end
        // in a toast, and only a valid link with a connection reaches fetchVideoUrl.
        val url = etSearch.text.toString().trim()
        Log.d(TAG, " startVideoDownload: $url")
        // When no link is found, it counts as an empty link.
        val findLinks: ArrayList<String> = PlatformConstants.pullLinks(url).ifEmpty { arrayListOf("") }
        var likeeUrl = ""
        if (findLinks.isNotEmpty()) {
            // Only the first extracted link is used; any later links in the text are ignored.
            likeeUrl = findLinks[0]
            if (likeeUrl.isNotEmpty()) {
                if (UrlValidator.isValidateLikeeUrl(likeeUrl.trim())) {
                    if (AppUtils.isConnectionAvailable(mContext)) {
                        fetchVideoUrl(likeeUrl)
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.intenret_down_viodeo), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.valid_url), Toast.LENGTH_SHORT).show()
                }

            } else {
                Toast.makeText(mContext, getString(R.string.enter_url_video), Toast.LENGTH_SHORT)
                    .show()
            }
        }


    }

    /**
     * Runs the candidate through this fragment's own pullLinks again and keeps its first match. If
     * that regex finds nothing, the method does nothing and the loader stays hidden; otherwise the
     * loader is shown and LikeeFetchTask starts with a callback that hides it on both outcomes.
     */
    private fun fetchVideoUrl(likeeUrl: String) {
        var likeeUrl = likeeUrl
        Log.d(TAG, " Before: $likeeUrl")
        val urls = pullLinks(likeeUrl)
        if (urls.isNotEmpty()) {
            likeeUrl = urls[0]
            Log.d(TAG, " After: $likeeUrl")
            try {
                startingDialog.visibility = View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val asyncResponse: LikeeFetchTask.LikeeCallback = object : LikeeFetchTask.LikeeCallback {
                override fun onDetailsFetchingFailed(errorMessage: String?) {
                    Log.d(TAG, """onDetailsFetchingFailed: $errorMessage""")
                    Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT).show()
                    try {
                        startingDialog.visibility = View.GONE
                    } catch (e: Exception) {
                    }
                }

                override fun onVideoDetailsFetched(videoUrl: String?) {
                    Log.d(TAG, """onVideoDetailsFetched: $videoUrl""")
                    // A null address only hides the loader, with no toast and no download.
                    if (videoUrl != null) {
                        downloadFoundVideo(videoUrl)
                    }
                    try {
                        startingDialog.visibility = View.GONE
                    } catch (ignored: Exception) {
                    }
                }
            }
            val task = LikeeFetchTask(mContext, asyncResponse)
            task.execute(likeeUrl)
        }
    }

    /**
     * Builds a name such as "Download-Video-" + PLATFORM_LIKEE + "-24-06-03-14-05-09.mp4" and
     * enqueues it off the main thread; any exception thrown by enqueueDownload becomes the
     * cannot-download toast.
     */
    private fun downloadFoundVideo(videoLink: String) {
        var name = ""
        // The pattern is year, month, day, 24-hour, minute and second. For example
        // 24-06-03-14-05-09 covers one second, so only two downloads within that second get the
        // same name.
        val sdf = SimpleDateFormat(
            "yy-MM-dd-HH-mm-ss"
        )
        val currentDateandTime: String = sdf.format(Date())
        name = "Download-Video-" + PlatformConstants.PLATFORM_LIKEE + '-' + currentDateandTime + ".mp4"
        Log.d(TAG, " downloadFoundVideo started : $videoLink")
        Thread {
            try {
                enqueueDownload(videoLink, name)
            } catch (e: Exception) {
                try {
                    startingDialog.visibility = View.GONE
                } catch (ex: Exception) {
                }
                Log.d(TAG, " downloadFoundVideo failed 1 : " + e.message)
                (mContext as Activity).runOnUiThread {
                    // Posted through runOnUiThread because this catch runs on the worker thread;
                    // the cast requires the host to be an Activity.
                    Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * Runs on the worker thread. It builds a request that may use Wi-Fi or mobile data, including
     * metered and roaming networks, shows a notification both during and after the download, and
     * saves into public Downloads. A null finalName becomes the file name "null" through the
     * string template.
     */
    private fun enqueueDownload(vidlink: String, finalName: String?) {
        Log.d(TAG, " enqueueDownload :started $vidlink")
        // The file in the public Downloads folder, where the request below writes; its path is
        // stored as the item's destination.
        val destinationFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "$finalName")
        val downloadUrl = Uri.parse(vidlink)
        val request = DownloadManager.Request(downloadUrl)
        request.setTitle(finalName)
        request.setDescription("Your Video is downloading.")
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setVisibleInDownloadsUi(true)
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // destinationFile.name is exactly finalName, so the request and the path stored in the
        // DownloadItem refer to the same file.
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS, destinationFile.name
        )
        val manager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Written from the worker thread started in downloadFoundVideo and read by
        // onDownloadComplete on the main thread, with no synchronisation between them.
        downloadId = manager.enqueue(request)
        (mContext as Activity).runOnUiThread {
            Toast.makeText(mContext, mContext.getString(R.string.dow_is_started), Toast.LENGTH_SHORT).show()
        }
        // The download is already queued at this point; the list entry and the move to the
        // progress screen happen only if a connection is still available.
        if (AppUtils.isConnectionAvailable(mContext)) {
            val downloadItem = DownloadItem()
            downloadItem.itemId = downloadId
            downloadItem.itemName = finalName
            downloadItem.itemDestinationUrl = destinationFile.absolutePath
            downloadItem.itemOriginUrl = vidlink
            // The cast on the following lines requires the host to be an AppAllPlatformsActivity;
            // otherwise a ClassCastException ends in the catch of downloadFoundVideo.
            AppAllPlatformsActivity.list.add(downloadItem)
            (mContext as Activity).runOnUiThread { etSearch.setText("") }
            (mContext as AppAllPlatformsActivity).moveToProgressActivity()
        }
    }


    /**
     * Binds the views, registers onDownloadComplete for ACTION_DOWNLOAD_COMPLETE, and shows either
     * the offline layout or the main layout, depending on connectivity at the moment the view is
     * created.
     */
    private fun initViews(view: View) {
        cvDownload = view.findViewById(R.id.cvDownload)
        cvPaste = view.findViewById(R.id.cvPaste)
        layoutHome = view.findViewById(R.id.layoutHome)
        startingDialog = view.findViewById(R.id.mkloader)
        // on download complete
        downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Registered on mContext rather than on the view, so it outlives the view until onDestroy
        // unregisters it.
        mContext.registerReceiver(
            onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
        clipboardManager =
            mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        internetLayout = view.findViewById(R.id.internetLayout)
        myAnimation = view.findViewById(R.id.myAnimation)
        etSearch = view.findViewById(R.id.etSearch)
        tvPaste = view.findViewById(R.id.tvPaste)
        myAnimation.loop(true)
        if (!AppUtils.isConnectionAvailable(mContext)) {
            internetLayout.visibility = View.VISIBLE
            layoutHome.visibility = View.GONE
        } else {
            internetLayout.visibility = View.GONE
            layoutHome.visibility = View.VISIBLE
        }

        cvDownload.setOnClickListener(this)
        cvPaste.setOnClickListener(this)

        Log.d("CheckPasted:", "Likee Pasted Url: ${HomeFragment.pastedVideoUrl}")
        // A link passed on from HomeFragment is loaded and downloaded at once, but only when it
        // isn't the "None" marker and currentPosition is 4; this path calls startVideoDownload
        // directly, without the permission check in onClick.
        if (HomeFragment.pastedVideoUrl != "None") {
            if (AppAllPlatformsActivity.currentPosition==4){
                etSearch.setText(HomeFragment.pastedVideoUrl)
                startVideoDownload()
            }
        }
    }

    private fun openThisApplication() {
        try {
            // Any exception from the launch ends in the app_isnt_Dev toast instead of propagating.
            startActivity(mContext.packageManager.getLaunchIntentForPackage("video.like"))
        } catch (e: Exception) {
            Toast.makeText(mContext, mContext.getString(R.string.app_isnt_Dev), Toast.LENGTH_LONG).show()
        }
    }

    // Extracts the links from the text, dropping surrounding parentheses
    private fun pullLinks(text: String): ArrayList<String> {
        val links = ArrayList<String>()
        val regex = "\\(?\\b(https?://|www[.]|ftp://)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]"
        val p = Pattern.compile(regex)
        val m = p.matcher(text)
        while (m.find()) {
            var urlStr = m.group()
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length - 1)
            }
            links.add(urlStr)
        }
        return links
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * The download card proceeds only when both storage permissions are granted; otherwise it
     * requests them, and onRequestPermissionsResult retries. The paste card fills the field only
     * with clipboard text that UrlValidator accepts.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cvDownload -> {
                if (ContextCompat.checkSelfPermission(
                        mContext, Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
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
                    if (clipboardManager != null) {
                        // With no text on the clipboard nothing is shown; text that is present but
                        // empty gets the not_to_paste toast.
                        if (clipboardManager!!.hasText()) {
                            if (clipboardManager!!.text.isNotEmpty()) {
                                val pasteData = clipboardManager!!.text
                                // Validation trims the text, but the untrimmed text is what goes
                                // into the field; startVideoDownload trims it again later.
                                if (UrlValidator.isValidateLikeeUrl(pasteData.toString().trim())) {
                                    etSearch.setText(pasteData.toString())
                                    Toast.makeText(
                                        mContext,
                                        mContext.getString(R.string.link_pasted),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    Toast.makeText(
                                        mContext,
                                        "Not a valid Likee Url.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else Toast.makeText(
                                mContext,
                                mContext.getString(R.string.not_to_paste),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } catch (e: Exception) {
                    // Any exception from clipboard access is only printed, leaving the field
                    // unchanged.
                    e.printStackTrace()
                }
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Reads mContext, so onAttach must already have run.
        LanguageHelper.setDefaultLanguage(mContext)
        val view = inflater.inflate(R.layout.fragment_app_likee, container, false)
        initViews(view)
        Log.d(TAG, "onCreateView: "+ AppAllPlatformsActivity.currentPosition)
        // The disclaimer appears only when currentPosition is 4, the same condition initViews uses
        // before downloading a pasted link.
        if (AppAllPlatformsActivity.currentPosition == 4){
            showDialog()
        }
        return view
    }

    private fun showDialog() {
        try {
        val preferences = mContext.getSharedPreferences("Prefs", Context.MODE_PRIVATE)
        // Defaults to true, so the dialog appears until a false value is stored under "show" in
        // "Prefs"; this file never writes it.
        val showDialog = preferences.getBoolean("show", true)
        if (showDialog) {
                DisclaimerDialog(mContext).show()
        }
        } catch (e: Exception) {
        }
    }


    override fun onDestroy() {
        // Pairs with the registerReceiver in initViews; unregistering a receiver that isn't
        // registered throws IllegalArgumentException.
        mContext.unregisterReceiver(onDownloadComplete)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // grantResults[0] is the READ_EXTERNAL_STORAGE result, the first permission asked for;
            // an empty array means the request was interrupted. On a grant, the download is
            // retried with the current field text.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startVideoDownload()
            }
        }
    }

    /**
     * All view setup happens in onCreateView through initViews, so nothing is added here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
