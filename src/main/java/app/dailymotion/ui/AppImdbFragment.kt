/*
 * A fragment that takes an IMDb page URL, typed or pasted, asks a background task for the video
 * link and hands that link to the system DownloadManager. A tap on the download card checks
 * storage permissions, then startVideoDownload validates the text and fetchVideoUrl starts
 * DownloaderApiTask with this fragment as its listener, so results come back through the listener
 * callbacks at the end of the class. onVideoResultsFetched stores the first result and calls
 * downloadVideoUsingExternalLinks, which either downloads at once or runs ExternalLinkFetchTask
 * for a second lookup. downloadFoundVideo enqueues on a worker thread, keeps the id in downloadId
 * for the completion receiver and adds an entry to AppAllPlatformsActivity.list. mContext must be
 * set in onAttach before onCreateView, and the receiver registered in initViews is unregistered in
 * onDestroy.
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
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_activities.AppAllPlatformsActivity

import cn.pedant.SweetAlert.SweetAlertDialog

import app.clipboard.HomeFragment
import app.listeners.LoadResultsListener
import app.listeners.VideoResultsListener
import app.model.DownloadItem
import app.model.DownloadResponse
import app.model.VideoResult
import app.fetch.DownloaderApiTask
import app.fetch.ExternalLinkFetchTask
import app.util2.LanguageHelper
import app.util2.AppUtils
import app.util2.PlatformConstants
import app.util2.UrlValidator

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class AppImdbFragment : Fragment(), View.OnClickListener, LoadResultsListener,
    VideoResultsListener {
    private lateinit var cvDownload: CardView
    private lateinit var cvPaste: CardView
    private lateinit var layoutHome: NestedScrollView
    /**
     * Holds only the most recent enqueued id, so the completion toast shows only for the latest
     * download; it stays 0 until the first enqueue and is written from the worker thread.
     */
    private var downloadId: Long = 0
    private lateinit var downloadManager: DownloadManager
    private lateinit var loadingDialog: SweetAlertDialog
    /**
     * Set in onAttach and used by nearly every method; enqueueDownload also casts it to Activity
     * and AppAllPlatformsActivity, so the host must be that activity.
     */
    private lateinit var mContext: Context
    private lateinit var internetLayout: ConstraintLayout
    private lateinit var myAnimation: LottieAnimationView
    private lateinit var etSearch: EditText
    private lateinit var tvPaste: TextView
    private var clipboardManager: ClipboardManager? = null
    /**
     * First result of the latest fetch that returned a non-null item; it is kept across requests,
     * so haveFetchedResults decides whether it belongs to the current one.
     */
    private var appVideoModel: VideoResult? = null
    private val TAG = "AppIMDbFragment:"
    /**
     * Copied from each onVideoResultsFetched call; false means videoUrl is downloaded directly,
     * true means it first goes through ExternalLinkFetchTask.
     */
    private var isExternalLink = false
    private var haveFetchedResults = false

    /**
     * Requests both storage permissions under request code 1 when either is missing; the answer
     * arrives in onRequestPermissionsResult, which checks for the same code.
     */
    private fun appPermissionsCheck() {
        if (ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(
                mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                1
            )
        }
    }

    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            //Fetching the download id received with the broadcast
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            // Every completion broadcast is logged; only one whose id equals downloadId shows the
            // toast, and a missing extra yields -1, which matches no enqueued id.
            Log.d(TAG, " onDownloadComplete")

            //Checking if the received broadcast is for our enqueued download by matching download id
            if (downloadId == id) {
                Toast.makeText(mContext, mContext.getString(R.string.video_dow_success), Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * The checks run in order (non-empty, IMDb URL, connection), and the first that fails shows
     * its toast and stops; for example, input of only spaces trims to empty and gets the enter-URL
     * toast.
     */
    private fun startVideoDownload() {
        Log.d(TAG, " startVideoDownload")
        val videoUrl: String = etSearch.text.toString().trim()

        if (videoUrl.isNotEmpty()) {
            if (UrlValidator.isValidateIMDbUrl(videoUrl.trim())) {
                if (AppUtils.isConnectionAvailable(mContext)) {
                    fetchVideoUrl(videoUrl)
                } else Toast.makeText(mContext, mContext.getString(R.string.intenret_down_viodeo), Toast.LENGTH_SHORT).show()
            } else
                Toast.makeText(mContext, mContext.getString(R.string.valid_url), Toast.LENGTH_SHORT).show()
        } else
            Toast.makeText(mContext, getString(R.string.enter_url_video), Toast.LENGTH_SHORT).show()
    }

    private fun fetchVideoUrl(imdbUrl: String) {
        Log.d(TAG, " fetchVideoUrl: $imdbUrl")
        // The dialog is shown before the task starts; the failure callbacks, the empty-URL branch
        // and the direct-download branch dismiss it.
        loadingDialog.show()
        // Reset here so that a result stored by an earlier request cannot pass the check in
        // downloadVideoUsingExternalLinks until this request succeeds.
        haveFetchedResults = false
        DownloaderApiTask(mContext, this).execute(imdbUrl)
    }

    private fun downloadFoundVideo(videoUrl: String) {
        var videoName: String
        // The pattern yields year, month, day, 24-hour, minute and second, so only downloads
        // enqueued within the same second get the same name.
        val formatter = SimpleDateFormat("yy-MM-dd-HH-mm-ss")
        val date = Date()
        // The name is "Download-Video-", the IMDb platform constant, a dash, the formatted
        // timestamp and ".mp4"; the same name is the notification title and the file name.
        videoName = "Download-Video-" + PlatformConstants.PLATFORM_IMDB + '-' + formatter.format(date) + ".mp4"
        Log.d(TAG, " downloadFoundVideo start : $videoUrl")

        // DownloadManager.enqueue and the follow-up work run off the main thread; any exception
        // there dismisses the dialog, is logged and shows the cannot-download toast.
        val myThread: Thread = object : Thread() {
            override fun run() {
                try {
                    enqueueDownload(videoUrl, videoName)
                } catch (e: Exception) {
                    try {
                        // Any exception from dismissing the dialog is swallowed here so the toast
                        // below is still posted.
                        loadingDialog.dismissWithAnimation()
                    } catch (ex: Exception) {
                    }
                    Log.d(TAG, " downloadFoundVideo failed 1 : ${e.message}")
                    (mContext as Activity).runOnUiThread {
                        Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        myThread.start()
    }

    /**
     * Runs on the worker thread started by downloadFoundVideo; toasts and text changes are posted
     * with runOnUiThread, and an exception thrown here reaches that thread's catch.
     */
    private fun enqueueDownload(videoUrl: String, videoName: String) {
        Log.d(TAG, " enqueueDownload :started $videoUrl")
        // The file in the public Downloads directory, where the request below writes; its path is
        // the recorded destination.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), videoName)
        val uri: Uri = Uri.parse(videoUrl)
        val request = DownloadManager.Request(uri)
        request.apply {
            setTitle(videoName)
            setDescription("Your Video is downloading.")
            setAllowedOverMetered(true)
            setAllowedOverRoaming(true)
            // Both network types are OR-ed into one flag set, so the download may use either Wi-Fi
            // or mobile data, including metered and roaming connections.
            setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
            setVisibleInDownloadsUi(true)
            allowScanningByMediaScanner()
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // Uses the same directory and name as file above, so file.absolutePath recorded below
            // points to where this request writes.
            setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                videoName
            )
        }

        val manager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue returns the id that the completion receiver compares against.
        downloadId = manager.enqueue(request)

        (mContext as Activity).runOnUiThread {
            Toast.makeText(mContext, mContext.getString(R.string.dow_is_started), Toast.LENGTH_SHORT).show()
        }
        // The download is already enqueued at this point; the list entry, the cleared input and
        // the move to the progress screen happen only if a connection is still available.
        if (AppUtils.isConnectionAvailable(mContext)) {
            val downloadItem = DownloadItem()
            downloadItem.itemId = downloadId
            downloadItem.itemName = videoName
            downloadItem.itemDestinationUrl = file.absolutePath
            downloadItem.itemOriginUrl = videoUrl
            // A shared list on AppAllPlatformsActivity; each entry links the DownloadManager id to
            // its name, local path and source URL.
            AppAllPlatformsActivity.list.add(downloadItem)
            (mContext as Activity).runOnUiThread {
                etSearch.setText("")
            }
            (mContext as AppAllPlatformsActivity).moveToProgressActivity()
        }
    }

    /**
     * With a direct link the dialog is dismissed and the download starts; with an external link
     * the dialog stays open while ExternalLinkFetchTask resolves videoUrl using serviceName.
     */
    private fun downloadVideoUsingExternalLinks() {
        Log.d(TAG, "downloadVideoUsingExternalLinks Entered")
        // Both flags are needed: appVideoModel may hold a result from an earlier fetch, while
        // haveFetchedResults is reset at the start of every new request in fetchVideoUrl.
        if (appVideoModel != null && haveFetchedResults) {
            if (!isExternalLink) {
                Log.d(TAG, "downloadVideoUsingExternalLinks !isExternalLink")
                loadingDialog.dismissWithAnimation()
                downloadFoundVideo(appVideoModel!!.videoUrl)
            } else {
                Log.d(TAG, "downloadVideoUsingExternalLinks isExternalLink")
                ExternalLinkFetchTask(mContext, this).execute(appVideoModel!!.videoUrl, appVideoModel!!.serviceName)
            }
        } else {
            // Reached when no result is stored or the latest request has not succeeded, for
            // example after an empty videoUrl.
            Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT).show()
        }
    }

    private fun initLoadingDialog() {
        // Built once per onCreateView and reused for every request made from this view.
        loadingDialog = SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE)
        loadingDialog.setTitleText("Getting Video Link")
        loadingDialog.setContentText("Please wait...")
    }

    private fun initViews(root: View) {
        cvDownload = root.findViewById(R.id.cvDownload)
        cvPaste = root.findViewById(R.id.cvPaste)
        layoutHome = root.findViewById(R.id.layoutHome)
        downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // Paired with the unregister call in onDestroy.
        mContext.registerReceiver(onDownloadComplete, filter)

        clipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        internetLayout = root.findViewById(R.id.internetLayout)
        myAnimation = root.findViewById(R.id.myAnimation)
        etSearch = root.findViewById(R.id.etSearch)
        tvPaste = root.findViewById(R.id.tvPaste)
        myAnimation.loop(true)

        // Chooses between the offline layout and the main layout once, when the view is created;
        // later connectivity changes do not switch them.
        if (!AppUtils.isConnectionAvailable(mContext)) {
            internetLayout.visibility = View.VISIBLE
            layoutHome.visibility = View.GONE
        } else {
            internetLayout.visibility = View.GONE
            layoutHome.visibility = View.VISIBLE
        }
        cvDownload.setOnClickListener(this)
        cvPaste.setOnClickListener(this)

        var copiedUrl = HomeFragment.pastedVideoUrl
        Log.d("CheckPasted:", "IMDb Pasted Url: $copiedUrl")
        // The string "None" means nothing was handed over; when a URL is present and
        // currentPosition equals 15, it is placed in the field and the same checks as the download
        // button run at once.
        if (copiedUrl != "None" && AppAllPlatformsActivity.currentPosition == 15) {
            etSearch.setText(copiedUrl)
            startVideoDownload()
        }
    }

    private fun openThisApplication() {
        try {
            val intent: Intent? = mContext.packageManager.getLaunchIntentForPackage("com.imdb.mobile")
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(mContext, mContext.getString(R.string.app_isnt_Dev), Toast.LENGTH_LONG).show()
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cvDownload -> {
                // Both permissions must already be granted; otherwise they are requested, and a
                // grant resumes the download through onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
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
                        // With no clipboard text nothing is shown; text that is present but empty
                        // gets the not_to_paste toast.
                        if (clipboardManager!!.hasText()) {
                            if (clipboardManager!!.text.isNotEmpty()) {
                                val pastedText: CharSequence = clipboardManager!!.text

                                val imdbUrl: String = pastedText.toString()
                                // Validation uses the trimmed text, but the field receives the
                                // untrimmed text; startVideoDownload trims it again.
                                if (UrlValidator.isValidateIMDbUrl(imdbUrl.trim())) {
                                    etSearch.setText(pastedText.toString())
                                    Toast.makeText(
                                        mContext,
                                        mContext.getString(R.string.link_pasted),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    Toast.makeText(
                                        mContext,
                                        "Not a valid IMDb Url.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else
                                Toast.makeText(
                                    mContext,
                                    mContext.getString(R.string.not_to_paste),
                                    Toast.LENGTH_SHORT
                                ).show()

                        }
                    }
                } catch (e: Exception) {
                    // Any clipboard or validation exception is only printed, so a paste tap can
                    // end with no feedback.
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before the layout is inflated and before any string is read for this view.
        LanguageHelper.setDefaultLanguage(mContext)
        // Inflate the layout for this fragment
        val root: View = inflater.inflate(R.layout.fragment_app_imdb, container, false)

        initLoadingDialog()
        initViews(root)

        return root
    }

    override fun onDestroy() {
        mContext.unregisterReceiver(onDownloadComplete)
        super.onDestroy()
    }

    override fun onLoadResultsFetchingFailed() {
        loadingDialog.dismissWithAnimation()
        Toast.makeText(
            mContext,
            "Cannot fetch IMDb Video data from server.",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * A null URL still dismisses the dialog but downloads nothing and shows no message.
     */
    override fun onLoadVideoResultsFetched(videoUrl: String?) {
        loadingDialog.dismissWithAnimation()
        Log.d(TAG, " onLoadVideoResultsFetched : $videoUrl")
        videoUrl?.let { downloadFoundVideo(it) }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // Only grantResults[0] is checked, which in the request order of appPermissionsCheck
            // is READ_EXTERNAL_STORAGE.
            if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                startVideoDownload()
            }
        }
    }

    override fun onResultsFetchingFailed() {
        loadingDialog.dismissWithAnimation()
        Toast.makeText(mContext, mContext.getString(R.string.fetch_server_failed), Toast.LENGTH_LONG).show()
    }

    override fun onVideoResultsFetched(response: DownloadResponse?, isExternalLink: Boolean) {
        // A null response or an empty videoResult list throws here; only the first element is ever
        // used.
        val videoResult = response!!.videoResult[0]
        this.isExternalLink = isExternalLink
        // A null first element leaves appVideoModel and haveFetchedResults as they were.
        if (videoResult != null) {
            this.appVideoModel = videoResult
            // An empty videoUrl still replaces appVideoModel but leaves haveFetchedResults false,
            // so that result cannot be downloaded.
            if (videoResult.videoUrl == "") {
                Log.d(TAG, " Video model data empty")
                loadingDialog.dismissWithAnimation()
                Toast.makeText(mContext, mContext.getString(R.string.fetch_server_failed), Toast.LENGTH_LONG).show()
            } else {
                haveFetchedResults = true
                Log.d(TAG, " Video model data fill : ${videoResult.videoUrl}")
                downloadVideoUsingExternalLinks()
            }
        }
    }
}
