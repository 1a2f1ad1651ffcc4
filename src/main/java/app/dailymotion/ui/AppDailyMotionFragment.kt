/*
 * Takes a Dailymotion link from the text field, the clipboard or the link HomeFragment handed
 * over, and turns it into a DownloadManager download in several asynchronous steps. onClick checks
 * storage permission, startVideoDownload checks the text and connectivity, and fetchVideoUrl shows
 * the loading dialog and starts DownloaderApiTask, whose answer arrives in onVideoResultsFetched.
 * That callback fills appVideoModel, isExternalLink and haveFetchedResults, then
 * downloadVideoUsingExternalLinks either downloads at once or starts ExternalLinkFetchTask, which
 * answers through onLoadVideoResultsFetched or onLoadResultsFetchingFailed. mContext must be set
 * in onAttach before onCreateView runs, and initLoadingDialog must run before initViews, since
 * initViews may start a lookup that shows the dialog.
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

import cn.pedant.SweetAlert.SweetAlertDialog

import com.airbnb.lottie.LottieAnimationView
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_activities.AppAllPlatformsActivity

import app.clipboard.HomeFragment
import app.listeners.LoadResultsListener
import app.listeners.VideoResultsListener
import app.model.DownloadItem
import app.model.DownloadResponse
import app.model.VideoResult
import app.fetch.DownloaderApiTask
import app.fetch.ExternalLinkFetchTask
import app.util2.AppUtils
import app.util2.LanguageHelper
import app.util2.PlatformConstants
import app.util2.UrlValidator

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Page 8 of AppAllPlatformsActivity: paste a Dailymotion link, resolve it through the downloader
 * service (and, for an external link, ExternalLinkFetchTask), then download it with DownloadManager.
 */
class AppDailyMotionFragment : Fragment(), View.OnClickListener, LoadResultsListener,
    VideoResultsListener {
    private lateinit var cvDownload: CardView
    private lateinit var cvPaste: CardView
    private lateinit var layoutHome: NestedScrollView
    /**
     * Id of the most recent enqueued download; it is overwritten by each enqueue, so
     * onDownloadComplete shows its success toast only for the latest download.
     */
    private var downloadId: Long = 0
    private lateinit var downloadManager: DownloadManager
    private lateinit var loadingDialog: SweetAlertDialog
    private lateinit var mContext: Context
    private lateinit var internetLayout: ConstraintLayout
    private lateinit var myAnimation: LottieAnimationView
    private lateinit var etSearch: EditText
    private lateinit var tvPaste: TextView
    /**
     * The android.text ClipboardManager; only the cvPaste branch of onClick reads it, through
     * hasText and text.
     */
    private var clipboardManager: ClipboardManager? = null
    /**
     * First entry of the last lookup's answer; downloadVideoUsingExternalLinks reads its videoUrl
     * and serviceName.
     */
    private var appVideoModel: VideoResult? = null
    private val TAG = "AppDailyMotionFragment:"
    /**
     * Set from each lookup answer; false means videoUrl can be downloaded directly, true means
     * ExternalLinkFetchTask must resolve it first.
     */
    private var isExternalLink = false
    /**
     * Cleared by fetchVideoUrl for each lookup and set again only when an answer carries a
     * non-empty videoUrl, so downloadVideoUsingExternalLinks refuses an answer whose URL was
     * empty.
     */
    private var haveFetchedResults = false

    /**
     * Asks for both storage permissions when either one is missing; request code 1 is the one
     * onRequestPermissionsResult checks before retrying startVideoDownload.
     */
    private fun appPermissionsCheck() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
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

    /**
     * Registered on mContext in initViews and unregistered in onDestroy; it hears the completion
     * of every DownloadManager download, so it compares ids and stays silent for other downloads.
     */
    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without the extra yields -1, which matches no enqueued download.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            Log.d(TAG, " onDownloadComplete")
            if (downloadId == id) {
                Toast.makeText(mContext, mContext.getString(R.string.video_dow_success), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty text, a
     * URL UrlValidator rejects as Dailymotion, then no connection. The text is trimmed first, so a
     * field holding only spaces counts as empty.
     */
    private fun startVideoDownload() {
        Log.d(TAG, " startVideoDownload")
        val videoUrl: String = etSearch.text.toString().trim()

        if (videoUrl.isNotEmpty()) {
            if (UrlValidator.isValidateDailyMotionUrl(videoUrl)) {
                if (AppUtils.isConnectionAvailable(mContext)) {
                    fetchVideoUrl(videoUrl)
                } else Toast.makeText(mContext, mContext.getString(R.string.intenret_down_viodeo), Toast.LENGTH_SHORT).show()
            } else
                Toast.makeText(mContext, mContext.getString(R.string.valid_url), Toast.LENGTH_SHORT).show()
        } else
            Toast.makeText(mContext, getString(R.string.enter_url_video), Toast.LENGTH_SHORT).show()
    }

    private fun fetchVideoUrl(dailyMotionUrl: String) {
        Log.d(TAG, " fetchVideoUrl: $dailyMotionUrl")
        // The dialog stays up until a result callback or downloadVideoUsingExternalLinks dismisses
        // it.
        loadingDialog.show()
        haveFetchedResults = false
        DownloaderApiTask(mContext, this).execute(dailyMotionUrl)
    }

    private fun downloadFoundVideo(videoUrl: String) {
        // The name is built once, before the worker thread starts, and the same value becomes both
        // the DownloadManager title and the file name in Downloads; the pattern yy-MM-dd-HH-mm-ss
        // gives names that differ from one second to the next.
        val videoName = "Download-Video-" + PlatformConstants.PLATFORM_DAILY_MOTION + '-' +
                SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(Date()) + ".mp4"
        Log.d(TAG, " downloadFoundVideo start : $videoUrl")

        // Enqueueing runs off the main thread; any exception from it ends here, and the error
        // toast is posted back through runOnUiThread.
        Thread {
            try {
                enqueueDownload(videoUrl, videoName)
            } catch (e: Exception) {
                // Wrapped on its own so an exception while dismissing does not stop the error
                // toast below.
                try {
                    loadingDialog.dismissWithAnimation()
                } catch (ex: Exception) {
                }
                Log.d(TAG, " downloadFoundVideo failed 1 : ${e.message}")
                (mContext as Activity).runOnUiThread {
                    Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * Saves into the public Downloads directory under videoName; the File built from the same
     * directory and name gives the absolute path recorded in the DownloadItem. The request allows
     * mobile and Wi-Fi, metered and roaming, and keeps a notification shown after completion.
     */
    private fun enqueueDownload(videoUrl: String, videoName: String) {
        Log.d(TAG, " enqueueDownload :started $videoUrl")
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), videoName)
        val request = DownloadManager.Request(Uri.parse(videoUrl))
        request.apply {
            setTitle(videoName)
            setDescription("Your Video is downloading.")
            setAllowedOverMetered(true)
            setAllowedOverRoaming(true)
            setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
            setVisibleInDownloadsUi(true)
            allowScanningByMediaScanner()
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, videoName)
        }

        val manager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Written on the worker thread and later compared on the main thread by
        // onDownloadComplete.
        downloadId = manager.enqueue(request)

        (mContext as Activity).runOnUiThread {
            Toast.makeText(mContext, mContext.getString(R.string.dow_is_started), Toast.LENGTH_SHORT).show()
        }
        // Connectivity is checked again; without it the download stays enqueued but is not added
        // to the list and the activity stays on this page.
        if (AppUtils.isConnectionAvailable(mContext)) {
            val downloadItem = DownloadItem()
            downloadItem.itemId = downloadId
            downloadItem.itemName = videoName
            downloadItem.itemDestinationUrl = file.absolutePath
            downloadItem.itemOriginUrl = videoUrl
            // The activity's shared list of DownloadItem; the id stored here is what later lets
            // the download be looked up in DownloadManager.
            AppAllPlatformsActivity.list.add(downloadItem)
            (mContext as Activity).runOnUiThread {
                etSearch.setText("")
            }
            (mContext as AppAllPlatformsActivity).moveToProgressActivity()
        }
    }

    /**
     * Acts only when a result is stored and haveFetchedResults is true; otherwise it shows the
     * cannot-download toast and leaves the dialog as it is. A direct link dismisses the dialog and
     * downloads; an external one passes the URL and the service name to ExternalLinkFetchTask,
     * which reports back to this fragment.
     */
    private fun downloadVideoUsingExternalLinks() {
        Log.d(TAG, "downloadVideoUsingExternalLinks Entered")
        val appModel = appVideoModel
        if (appModel != null && haveFetchedResults) {
            if (!isExternalLink) {
                loadingDialog.dismissWithAnimation()
                downloadFoundVideo(appModel.videoUrl)
            } else {
                // The dialog stays open until the second lookup reports back.
                ExternalLinkFetchTask(mContext, this).execute(appModel.videoUrl, appModel.serviceName)
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The dialog is created once per view creation and reused by every lookup.
     */
    private fun initLoadingDialog() {
        loadingDialog = SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE)
        loadingDialog.setTitleText("Getting Video Link")
        loadingDialog.setContentText("Please wait...")
    }

    private fun initViews(root: View) {
        cvDownload = root.findViewById(R.id.cvDownload)
        cvPaste = root.findViewById(R.id.cvPaste)
        layoutHome = root.findViewById(R.id.layoutHome)
        downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Registered on mContext rather than on the view, which is why onDestroy, not a view
        // callback, unregisters it.
        mContext.registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

        clipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        internetLayout = root.findViewById(R.id.internetLayout)
        myAnimation = root.findViewById(R.id.myAnimation)
        etSearch = root.findViewById(R.id.etSearch)
        tvPaste = root.findViewById(R.id.tvPaste)
        myAnimation.loop(true)

        // Connectivity is read once, when the view is built: offline shows the no-internet layout
        // in place of the content, and the layouts are not switched again later.
        if (!AppUtils.isConnectionAvailable(mContext)) {
            internetLayout.visibility = View.VISIBLE
            layoutHome.visibility = View.GONE
        } else {
            internetLayout.visibility = View.GONE
            layoutHome.visibility = View.VISIBLE
        }
        cvDownload.setOnClickListener(this)
        cvPaste.setOnClickListener(this)

        Log.d("CheckPasted:", "DailyMotion Pasted Url: " + HomeFragment.pastedVideoUrl)
        // A link handed over from Home starts at once when this page (8) is the current one,
        // through the download button's storage permission check.
        if (HomeFragment.pastedVideoUrl != "None" && AppAllPlatformsActivity.currentPosition == 8) {
            etSearch.setText(HomeFragment.pastedVideoUrl)
            onClick(cvDownload)
        }
    }

    /**
     * mContext is assigned here, before onCreateView, and every other method uses it as both
     * Context and Activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * cvDownload proceeds only when both storage permissions are held, otherwise it requests them.
     * cvPaste puts clipboard text into the field only when UrlValidator accepts it after trimming,
     * though the untrimmed text is stored; startVideoDownload trims again.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cvDownload -> {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    startVideoDownload()
                } else {
                    appPermissionsCheck()
                }
            }

            R.id.cvPaste -> {
                try {
                    val clipboardManager = clipboardManager
                    // No clipboard manager, or a clipboard without text, falls through silently
                    // with no toast.
                    if (clipboardManager != null && clipboardManager.hasText()) {
                        val pasteUrl: CharSequence = clipboardManager.text
                        if (pasteUrl.isNotEmpty()) {
                            if (UrlValidator.isValidateDailyMotionUrl(pasteUrl.toString().trim())) {
                                etSearch.setText(pasteUrl.toString())
                                Toast.makeText(mContext, mContext.getString(R.string.link_pasted), Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(mContext, "Not a valid Dailymotion Url.", Toast.LENGTH_SHORT).show()
                            }
                        } else
                            Toast.makeText(mContext, mContext.getString(R.string.not_to_paste), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // Any exception while reading the clipboard is only printed; the field is left
                    // unchanged.
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before the layout is inflated, since inflation resolves the layout's strings.
        LanguageHelper.setDefaultLanguage(mContext)
        val root: View = inflater.inflate(R.layout.fragment_app_dailymotion, container, false)

        initLoadingDialog()
        initViews(root)

        return root
    }

    /**
     * Pairs with the registerReceiver call in initViews.
     */
    override fun onDestroy() {
        mContext.unregisterReceiver(onDownloadComplete)
        super.onDestroy()
    }

    /**
     * ExternalLinkFetchTask calls this when its request failed or returned an unsuccessful
     * response.
     */
    override fun onLoadResultsFetchingFailed() {
        loadingDialog.dismissWithAnimation()
        Toast.makeText(mContext, "Cannot fetch Dailymotion Video data from server.", Toast.LENGTH_SHORT).show()
    }

    /**
     * Receives the address ExternalLinkFetchTask ended at after redirects; a null URL only
     * dismisses the dialog and downloads nothing.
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
        // Only the first result, the read permission, is checked before retrying the download.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startVideoDownload()
        }
    }

    override fun onResultsFetchingFailed() {
        loadingDialog.dismissWithAnimation()
        Toast.makeText(mContext, mContext.getString(R.string.fetch_server_failed), Toast.LENGTH_LONG).show()
    }

    /**
     * Only the first entry of videoResult is used; a null response, or an empty result list,
     * throws here. A null first entry leaves the stored result unchanged and does nothing further,
     * though isExternalLink has already been replaced.
     */
    override fun onVideoResultsFetched(response: DownloadResponse?, isExternalLink: Boolean) {
        val videoResult = response!!.videoResult[0]
        this.isExternalLink = isExternalLink
        if (videoResult != null) {
            this.appVideoModel = videoResult
            // An empty URL counts as failure: appVideoModel is already replaced, but
            // haveFetchedResults stays false, so it is never downloaded.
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
