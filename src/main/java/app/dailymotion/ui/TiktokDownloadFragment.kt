/*
 * Takes a link typed or pasted into the field, checks it, looks up a downloadable video address
 * through background tasks, and hands that address to the system DownloadManager. A download click
 * passes a storage-permission check, then startVideoDownload, then fetchVideoUrl, which shows the
 * loading dialog and starts DownloaderApiTask with this fragment as listener. The listener
 * callbacks share one retry budget (isFirstFailedTryGiven), the cached result and its flags, and
 * they either enqueue the link directly or start ExternalLinkFetchTask. onAttach must set mContext
 * before onCreateView runs, and enqueueing stores downloadId for the completion receiver.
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
import androidx.core.content.ContextCompat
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

class TiktokDownloadFragment : Fragment(), View.OnClickListener,
    LoadResultsListener, VideoResultsListener {

    private val TAG = "AppTiktokFragment:"

    /**
     * Id returned by the latest enqueue; 0 until one happens, so it cannot match the receiver's -1
     * default for a broadcast without an id.
     */
    private var downloadId: Long = 0
    private var downloadManager: DownloadManager? = null
    private lateinit var cvDownload: CardView
    private lateinit var cvPaste: CardView
    private var tvPaste: TextView? = null
    private lateinit var etSearch: EditText
    private lateinit var mContext: Context
    private var url: String? = null
    private var clipboardManager: ClipboardManager? = null
    private lateinit var layoutHome: NestedScrollView

    private lateinit var loadingDialog: SweetAlertDialog
    /**
     * Cached first result, its external-link flag and whether its URL was non-empty, written by
     * onVideoResultsFetched and read by downloadVideoUsingExternalLinks.
     */
    private var appVideoModel: VideoResult? = null
    private var haveFetchedResults = false
    private var isExternalLink = false

    /**
     * One extra lookup per user request; fetchVideoUrl resets it, and both failure paths and the
     * empty-result path spend it.
     */
    private var isFirstFailedTryGiven = false

    /**
     * Shown in place of layoutHome when initViews finds no connection.
     */
    private lateinit var internetLayout: ConstraintLayout
    private lateinit var myAnimation: LottieAnimationView

    /**
     * Hears every completed system download but toasts only for the one whose id equals
     * downloadId, so other apps' downloads are ignored.
     */
    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id: Long = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            Log.d(TAG, " onDownloadComplete")
            if (downloadId == id) {
                Toast.makeText(mContext, mContext.getString(R.string.video_dow_success), Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Uses request code 1, which onRequestPermissionsResult matches to retry the download once
     * permission is granted.
     */
    private fun appPermissionsCheck() {
        //PERMISSION CHECK
        if (ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            &&
            ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            // we are good to go
        } else {
            //Request Permissions
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 1
            )
        }
    }




    /**
     * Checks run in order and stop at the first failure: empty text after trimming, for example "
     * ", gives enter_url_video; text failing isValidateTikTokUrl gives valid_url; no connection
     * gives intenret_down_viodeo; only then does the lookup start.
     */
    private fun startVideoDownload() {
        Log.d(TAG, " startVideoDownload")
        val text = etSearch.text.toString().trim()
        if (text.length > 0) {
            if (UrlValidator.isValidateTikTokUrl(text.trim())) {
                if (AppUtils.isConnectionAvailable(mContext)) {
                    fetchVideoUrl(text)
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


    /**
     * The dialog stays up until a callback dismisses it; the flag resets make a fresh request
     * start with no cached result and a full retry budget.
     */
    private fun fetchVideoUrl(tikTokUrl: String) {
        Log.d(TAG, " fetchVideoUrl: $tikTokUrl")
        loadingDialog.show()
        haveFetchedResults = false
        isFirstFailedTryGiven = false
        DownloaderApiTask(mContext, this).execute(tikTokUrl)
    }

    private fun downloadFoundVideo(downloadUrl: String) {

        // The timestamp uses a two-digit year and goes down to seconds, so two downloads started
        // within the same second get the same name.
        val itemName = "Download-Video-" + PlatformConstants.PLATFORM_TIKTOK + "-" + SimpleDateFormat(

            "yy-MM-dd-HH-mm-ss"

        ).format(Date()) + ".mp4"

        Log.d(TAG, " downloadFoundVideo start : $url")
        // DownloadManager work runs off the main thread. Any exception is logged and told, and the
        // loading dialog call is wrapped too, so a second failure there is swallowed as well.
        Thread(Runnable {
            try {
                enqueueDownload(downloadUrl, itemName)
            } catch (e: Exception) {
                try {
                    loadingDialog.dismissWithAnimation()
                } catch (ignored: Exception) {
                }
                Log.d(TAG, " downloadFoundVideo failed 1 : " + e.message)
                (mContext as Activity).runOnUiThread {
                    Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT).show()
                }
            }
        }).start()
    }

    /**
     * Runs on the worker thread from downloadFoundVideo, so the toast and the text-field reset are
     * posted back with runOnUiThread.
     */
    private fun enqueueDownload(downloadurl: String, filename: String) {
        Log.d(TAG, " enqueueDownload :started $downloadurl")
        // Same path the request's destination resolves to; it is kept only for the DownloadItem
        // record.
        val output = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename)
        val uri = Uri.parse(downloadurl)
        val request = DownloadManager.Request(uri)
        request.setTitle(filename)  // Title for notification.
        request.setDescription("Your Video is downloading.") // Description for notification.


        // Metered, roaming, Wi-Fi and mobile networks are all permitted, so the download does not
        // wait for a particular connection type.
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setVisibleInDownloadsUi(true)
        request.allowScanningByMediaScanner()
        // The notification shows during the download and stays after it finishes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The file name is the subpath under the public Downloads folder, where output points.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
        val downloadmanager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue returns at once with the system's id; the transfer itself continues in
        // DownloadManager.
        downloadId = downloadmanager.enqueue(request)
        (mContext as Activity).runOnUiThread {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.dow_is_started),
                Toast.LENGTH_SHORT
            ).show()
        }
        // A second connection check: if it fails, the download is still enqueued but is not
        // recorded, the field is not cleared and no navigation happens.
        if (AppUtils.isConnectionAvailable(mContext)) {
            val downloadItem: DownloadItem = DownloadItem()
            downloadItem.setItemId(downloadId)
            downloadItem.setItemName(filename)
            downloadItem.setItemDestinationUrl(output.absolutePath)
            downloadItem.setItemOriginUrl(downloadurl)
            // Recorded in the shared static list on AppAllPlatformsActivity, and the host is cast
            // to that activity for the navigation that follows.
            AppAllPlatformsActivity.list.add(downloadItem)
            (mContext as Activity).runOnUiThread {
                etSearch.setText("")
            }
            (mContext as AppAllPlatformsActivity).moveToProgressActivity()
        }
    }

    /**
     * Runs only after onVideoResultsFetched has cached a model with a non-empty URL; otherwise it
     * shows the cannot-download message. A direct link goes straight to downloadFoundVideo, while
     * an external one is resolved again by ExternalLinkFetchTask from the video URL and service
     * name.
     */
    private fun downloadVideoUsingExternalLinks() {

        val appModel = appVideoModel

        if (appModel != null && haveFetchedResults) {

            if (!isExternalLink) {

                val downloadUrl: String =
                    appModel.videoUrl

                downloadFoundVideo(downloadUrl)

            } else {

                // Shown again because onVideoResultsFetched dismissed the dialog just before
                // calling here.
                loadingDialog.show()

                ExternalLinkFetchTask(mContext, this).execute(
                    appModel.videoUrl,
                    appModel.serviceName
                )
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT).show()
        }
    }


    private fun initLoadingDialog() {
        // Built once per view creation and kept in the lateinit field, which the fetch and
        // callback paths all use.
        val loadingDialog = SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE)
        loadingDialog.setTitleText("Getting Video Link")
        loadingDialog.setContentText("Please wait...")
        this.loadingDialog = loadingDialog
    }

    private fun initViews(view: View) {
        cvDownload = view.findViewById(R.id.cvDownload)
        cvPaste = view.findViewById(R.id.cvPaste)
        layoutHome = view.findViewById(R.id.layoutHome)


        downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // Registered with the host context here and unregistered in onDestroy, so it keeps
        // listening while the fragment exists even without a view.
        mContext.registerReceiver(onDownloadComplete, filter)
        clipboardManager =
            mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        internetLayout = view.findViewById(R.id.internetLayout)
        myAnimation = view.findViewById(R.id.myAnimation)
        etSearch = view.findViewById(R.id.etSearch)
        tvPaste = view.findViewById(R.id.tvPaste)
        myAnimation.loop(true)
        // Connectivity is read only once, when the view is built; later changes do not switch
        // these layouts.
        if (!AppUtils.isConnectionAvailable(mContext)) {
            internetLayout.setVisibility(View.VISIBLE)
            layoutHome.setVisibility(View.GONE)
        } else {
            internetLayout.setVisibility(View.GONE)
            layoutHome.setVisibility(View.VISIBLE)
        }
        cvDownload.setOnClickListener(this)
        cvPaste.setOnClickListener(this)
        Log.d("CheckPasted:", "TikTok Pasted Url: " + HomeFragment.pastedVideoUrl)
        // A link shared through HomeFragment starts a download at once when it is not "None" and
        // the shared position equals 7.
        if (!HomeFragment.pastedVideoUrl.equals("None") && AppAllPlatformsActivity.currentPosition == 7) {
            etSearch.setText(HomeFragment.pastedVideoUrl)
            // The download button's path, so storage permission is checked first.
            onClick(cvDownload)
        }
    }

    private fun openThisApplication() {
        try {
            // Launches the hard-coded package; any exception thrown while doing so shows the
            // app_isnt_Dev message.
            val launchIntent = mContext.packageManager.getLaunchIntentForPackage("com.zhiliaoapp.musically")
            startActivity(launchIntent)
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
                // The download card needs both read and write storage permission; if either is
                // missing, a request is made and nothing else happens until the result comes back.
                if (ContextCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                    &&
                    ContextCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    startVideoDownload()
                } else {
                    appPermissionsCheck()
                }
            }
            R.id.cvPaste -> try {
                val clipboardManager = clipboardManager
                if (clipboardManager != null) {
                    // Without clipboard text the click does nothing. Valid text goes into the
                    // field untrimmed, and startVideoDownload trims it later.
                    if (clipboardManager.hasText()) {
                        val pasteUrl  = clipboardManager.text
                        if (pasteUrl.length > 0) {
                            val pastedLink  = pasteUrl.toString()
                            if(UrlValidator.isValidateTikTokUrl(pastedLink.trim())){
                                etSearch.setText(pasteUrl.toString())
                                Toast.makeText(mContext, mContext.getString(R.string.link_pasted), Toast.LENGTH_SHORT).show()
                            }
                            else{
                                Toast.makeText(mContext, "Not a valid TikTok Url.", Toast.LENGTH_SHORT).show()
                            }

                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.not_to_paste), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //Language Set
        LanguageHelper.setDefaultLanguage(mContext)

        // Inflate the layout for this fragment
        val rootView: View =
            inflater.inflate(R.layout.fragment_app_tiktok, container, false)
        // The dialog must exist before initViews, because initViews can trigger a click that shows
        // it.
        initLoadingDialog()
        initViews(rootView)
        return rootView
    }

    override fun onDestroy() {
        // Pairs with the registration in initViews.
        mContext.unregisterReceiver(onDownloadComplete)
        super.onDestroy()
    }

    /**
     * Unlike onResultsFetchingFailed, this failure gets no retry and ends the attempt at once.
     */
    override fun onLoadResultsFetchingFailed() {
        loadingDialog.dismissWithAnimation()
        Toast.makeText(
            mContext,
            "Cannot fetch TikTok Video data from server.",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * A null link only closes the dialog, without any message.
     */
    override fun onLoadVideoResultsFetched(downloadLink: String?) {

        loadingDialog.dismissWithAnimation()
        Log.d(TAG, " onLoadVideoResultsFetched : $downloadLink")

        downloadLink?.let {
            downloadFoundVideo(it)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, which is READ_EXTERNAL_STORAGE because it comes first
        // in the requested array.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startVideoDownload()
        }
    }

    /**
     * The retry reads the field again instead of reusing the original argument, so it uses
     * whatever the field holds at that moment.
     */
    override fun onResultsFetchingFailed() {

        if (!isFirstFailedTryGiven) {

            isFirstFailedTryGiven = true
            val searchText: CharSequence =
                etSearch.text.toString().trim()
            DownloaderApiTask(mContext, this).execute(searchText.toString())
            Log.d(TAG, " Calling again from onResultsFetchingFailed")

        } else {
            loadingDialog.dismissWithAnimation()
            Toast.makeText(mContext, mContext.getString(R.string.fetch_server_failed), Toast.LENGTH_LONG).show()
        }
    }

    override fun onVideoResultsFetched(
        responseData: DownloadResponse?,
        isExternalLink: Boolean
    ) {

        // Only the first entry of videoResult is used.
        val appModel = responseData!!.videoResult.get(0)
        this.isExternalLink = isExternalLink

        if (appModel != null) {

            appVideoModel = appModel

            // An empty URL re-queries once with the current field text, as a failed fetch does;
            // a second empty URL ends the lookup below with the cannot-download message.
            if (appModel.videoUrl == "" && !isFirstFailedTryGiven) {

                isFirstFailedTryGiven = true
                Log.d(TAG, " Video model data empty")
                val searchText: CharSequence = etSearch.text.toString().trim()
                DownloaderApiTask(mContext, this).execute(searchText.toString())
                Log.d(TAG, " Calling again")

            } else {

                loadingDialog.dismissWithAnimation()
                // A URL is accepted on the first or the retried lookup; an empty one here leaves
                // the flag false, and downloadVideoUsingExternalLinks then reports it.
                haveFetchedResults = appModel.videoUrl != ""

                Log.d(TAG, " Video model data fill : " + appModel.videoUrl)
                downloadVideoUsingExternalLinks()
            }
        } else if(!isFirstFailedTryGiven){

            isFirstFailedTryGiven = true
            val searchText: CharSequence = etSearch.text.toString().trim()
            DownloaderApiTask(mContext, this).execute(searchText.toString())
            Log.d(TAG, " Calling again from model null case.")
        }
        else {

            loadingDialog.dismissWithAnimation()
            haveFetchedResults = false
            Toast.makeText(mContext, mContext.getString(R.string.fetch_server_failed), Toast.LENGTH_LONG).show()
        }
    }
}
