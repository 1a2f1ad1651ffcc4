/*
 * Lets the user paste or type a Snack video link, resolves it to a direct video address and hands
 * that address to the system DownloadManager, then records the download and moves the host
 * activity to its progress screen. A click on the download card checks storage permissions, then
 * validates the text and connectivity, then runs SnackVideoFetchTask. The task's listener stores
 * the resolved link in url and calls downloadFoundVideo, which enqueues the download on a worker
 * thread. Every step uses the Context saved in onAttach and casts it to Activity or
 * AppAllPlatformsActivity. The completion receiver is registered in initViews and removed in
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
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.tuyenmonkey.mkloader.MKLoader
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_activities.AppAllPlatformsActivity
import app.clipboard.HomeFragment
import app.listeners.FetchListener
import app.model.DownloadItem
import app.model.VideoLinks
import app.util2.LanguageHelper
import app.util2.PlatformConstants
import app.util2.SnackVideoFetchTask
import app.util2.UrlValidator
import app.util2.AppUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Acts as its own click listener for both cards, so onClick dispatches on the clicked view's id.
 */
class AppSnackFragment : Fragment(), View.OnClickListener {

    private val TAG = "AppSnackFragment:"
    /**
     * Set in onAttach and read by every other member, so none of them may run before the fragment
     * is attached.
     */
    private lateinit var mContext: Context
    private lateinit var cvDownload: CardView
    private lateinit var snackVideoFetchTask: SnackVideoFetchTask
    private lateinit var cvPaste: CardView
    private lateinit var layoutHome: NestedScrollView
    private lateinit var startingDialog: MKLoader
    private lateinit var downloadManager: DownloadManager
    /**
     * Id returned by the latest DownloadManager.enqueue. It is 0 until the first download and is
     * overwritten by each later one, so only the most recent download's completion raises the
     * success toast.
     */
    private var downloadId: Long = 0
    private lateinit var internetLayout: ConstraintLayout
    private lateinit var myAnimation: LottieAnimationView
    private lateinit var etSearch: EditText
    private lateinit var tvPaste: TextView
    private var clipboardManager: ClipboardManager? = null
    /**
     * Direct video link written by the fetch listener and read by downloadFoundVideo. It is null
     * until the first successful fetch.
     */
    private var url: String? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        LanguageHelper.setDefaultLanguage(mContext)
        val view: View = inflater.inflate(R.layout.fragment_app_snack, container, false)
        // initViews also registers the completion receiver and may start a download at once for a
        // link pasted on another screen.
        initViews(view)
        return view
    }

    /**
     * Compares the id carried by each completion broadcast with downloadId. A broadcast with no id
     * extra yields -1, and any non-matching broadcast is only logged.
     */
    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            //Fetching the download id received with the broadcast
            val id: Long = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            //Checking if the received broadcast is for our enqueued download by matching download id
            Log.d(TAG, " onDownloadComplete")
            if (downloadId == id) {
                AppUtils.showToast(
                    mContext, R.string.video_dow_success,
                    mContext, Toast.LENGTH_SHORT
                )
            }
        }
    }

    /**
     * Asks for both storage permissions together when either one is missing, and does nothing when
     * both are granted.
     */
    private fun appPermissionsCheck() {
        if (ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 1 is the value checked in onRequestPermissionsResult.
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 1
            )
        }
    }


    /**
     * Runs three checks in order: non-empty text, the Snack URL pattern, then connectivity. Each
     * failure shows its own toast and stops, so only text that passes all three reaches
     * fetchVideoUrl. For example, input of only spaces trims to empty and gets the enter-URL
     * toast.
     */
    private fun startVideoDownload() {
        Log.d(TAG, " startVideoDownload")
        val videoUrl = etSearch.text.toString().trim()

        if (videoUrl.isNotEmpty()) {
            if (UrlValidator.isValidateSnackUrl(videoUrl.trim())) {
                if (AppUtils.isConnectionAvailable(mContext)) {
                    fetchVideoUrl(videoUrl)
                } else {
                    AppUtils.showToast(mContext, R.string.intenret_down_viodeo, mContext, Toast.LENGTH_SHORT)
                }
            } else {
                AppUtils.showToast(mContext, R.string.valid_url, mContext, Toast.LENGTH_SHORT)
            }
        } else {
            Toast.makeText(
                mContext,
                getString(R.string.enter_url_video),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Shows the loader, builds a new fetch task for this request instead of reusing the one
     * created in initViews, attaches the listener and executes the task with the link. Exceptions
     * thrown while setting up or starting the task are only printed.
     */
    private fun fetchVideoUrl(videoUrl: String) {
        Log.d(TAG, " fetchVideoUrl: $videoUrl")
        startingDialog.visibility = View.VISIBLE
        snackVideoFetchTask = SnackVideoFetchTask()
        try {


            snackVideoFetchTask.setTaskCompleteResponse(object : FetchListener {
                override fun onFetchingComplete(videoLinks: VideoLinks?) {
                    // Only a non-null result goes on. For a null result nothing further happens in
                    // this listener.
                    if (videoLinks != null) {

                        Log.d(
                            TAG,
                            " onFetchingComplete: ${videoLinks.itemVideoUrl} : ${videoLinks.itemThumbnailUrl}"
                        )
                        // The link is kept in a field because downloadFoundVideo reads it later
                        // from a worker thread.
                        url = videoLinks.itemVideoUrl
                        // Returns at once because the enqueue runs on its own thread, so the
                        // loader is hidden right after the hand-off, not after the download
                        // starts.
                        downloadFoundVideo()
                        (mContext as Activity).runOnUiThread {
                            try {
                                startingDialog.visibility = View.GONE
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }

                        }

                    }
                }

                // Error path: logs the exception, shows the cannot-download toast and posts the
                // loader hide to the UI thread.
                override fun onFetchingError(exception: Exception) {
                    AppUtils.logError(exception, " onError: ", TAG)
                    AppUtils.showToast(
                        mContext, R.string.canot_download_videosre,
                        mContext, Toast.LENGTH_SHORT
                    )
                    (mContext as Activity).runOnUiThread {
                        try {
                            startingDialog.visibility = View.GONE
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }
                }
            })
            snackVideoFetchTask.execute(videoUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun downloadFoundVideo() {

        // The name uses six two-digit date and time fields joined by hyphens, so names differ for
        // downloads started in different seconds.
        val currentDate: String = SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(Date())
        val videoName =
            "Download-Video-" + PlatformConstants.PLATFORM_SNACK + "-" + currentDate + ".mp4"

        Log.d(TAG, " downloadFoundVideo start : $url")

        // Any exception from the enqueue is caught here, including the one raised when url is
        // still null. It is logged and reported with a toast posted to the UI thread.
        Thread(Runnable {
            try {
                enqueueDownload(url!!, videoName)
            } catch (e: Exception) {

                try {
                    startingDialog.visibility = View.GONE
                } catch (ex: Exception) {

                }

                AppUtils.logError(e, " downloadFoundVideo failed 1 : ", TAG)
                (mContext as Activity).runOnUiThread {
                    AppUtils.showToast(mContext, R.string.canot_download_videosre, mContext, Toast.LENGTH_SHORT)
                }
            }

        }).start()

    }

    /**
     * Runs on the worker thread from downloadFoundVideo, which is why the toast and the text reset
     * are posted through runOnUiThread.
     */
    private fun enqueueDownload(itemVideoUrl: String, itemName: String) {
        Log.d(TAG, " enqueueDownload :started $itemVideoUrl")
        // The file in the public Downloads directory, where the request below writes.
        val destinationFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), itemName)
        val uri = Uri.parse(itemVideoUrl)
        val request: DownloadManager.Request = DownloadManager.Request(uri)
        request.setTitle(itemName)
        request.setDescription("Your Video is downloading.")
        // Allows metered and roaming connections and limits the transfer to mobile or Wi-Fi
        // networks.
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)
        request.setAllowedNetworkTypes(
            DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI
        )
        request.setVisibleInDownloadsUi(true)
        request.allowScanningByMediaScanner()
        // The notification shows while the download runs and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            itemName
        )

        val manager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The receiver compares incoming broadcasts with this id to decide on the success toast.
        downloadId = manager.enqueue(request)
        (mContext as Activity).runOnUiThread {
            AppUtils.showToast(
                mContext, R.string.dow_is_started,
                mContext, Toast.LENGTH_SHORT
            )
        }

        // The item is recorded, and the screen moves on, only if a connection is still available
        // after the enqueue. Otherwise the download stays queued but is not added to the list.
        if (AppUtils.isConnectionAvailable(mContext)) {
            val downloadItem = DownloadItem()
            downloadItem.itemId = downloadId
            downloadItem.itemName = itemName
            downloadItem.itemDestinationUrl = destinationFile.absolutePath
            downloadItem.itemOriginUrl = itemVideoUrl
            // Appends to the static list held on AppAllPlatformsActivity, keyed by the
            // DownloadManager id. After that, the field is cleared and the host is told to move to
            // its progress screen.
            AppAllPlatformsActivity.list.add(downloadItem)
            (mContext as Activity).runOnUiThread {
                etSearch.setText("")
            }

            (mContext as AppAllPlatformsActivity).moveToProgressActivity()
        }
    }

    /**
     * Creates an initial fetch task, looks up the views, registers the completion receiver and
     * chooses between the offline layout and the main layout. It then wires the card clicks and
     * may start a download for a link pasted on another screen.
     */
    private fun initViews(view: View) {
        snackVideoFetchTask = SnackVideoFetchTask()
        cvDownload = view.findViewById(R.id.cvDownload);
        cvPaste = view.findViewById(R.id.cvPaste);
        layoutHome = view.findViewById(R.id.layoutHome);
        startingDialog = view.findViewById(R.id.mkloader);

        downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // Registered on the Context rather than a view, so it stays active until onDestroy
        // unregisters it.
        mContext.registerReceiver(onDownloadComplete, filter)

        clipboardManager =
            mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        internetLayout = view.findViewById(R.id.internetLayout)
        myAnimation = view.findViewById(R.id.myAnimation)
        etSearch = view.findViewById(R.id.etSearch)
        tvPaste = view.findViewById(R.id.tvPaste)

        myAnimation.loop(true)

        // Connectivity is checked only here, so the two layouts are not swapped again if the
        // network changes while the fragment is showing.
        if (!AppUtils.isConnectionAvailable(mContext)) {
            internetLayout.visibility = View.VISIBLE
            layoutHome.visibility = View.GONE
        } else {
            internetLayout.visibility = View.GONE
            layoutHome.visibility = View.VISIBLE
        }

        cvDownload.setOnClickListener(this)
        cvPaste.setOnClickListener(this)

        //Pasted Url
        Log.d("CheckPasted:", "Snack Pasted Url: ${HomeFragment.pastedVideoUrl}")
        // Starts only when a link is pending (any value other than "None") and the host's
        // currentPosition is 2. The link is placed in the field first because startVideoDownload
        // reads it from there.
        if (HomeFragment.pastedVideoUrl != "None" && AppAllPlatformsActivity.currentPosition == 2) {
            etSearch.setText(HomeFragment.pastedVideoUrl)
            startVideoDownload()
        }
    }

    /**
     * The lifecycle calls this before onCreateView, which is why onCreateView and initViews can
     * use mContext.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Only the two cards registered in initViews send clicks here. Any other id matches no branch
     * and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cvDownload -> {
                // The download goes ahead only when both permissions are granted. Otherwise
                // permission is requested, and a grant resumes the download through
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    startVideoDownload()
                } else appPermissionsCheck()
            }

            R.id.cvPaste -> {
                try {
                    if (clipboardManager != null) {
                        // A clipboard without text gives no feedback at all.
                        if (clipboardManager!!.hasText()) {
                            val pasteData: CharSequence = clipboardManager!!.text

                            if (pasteData.isNotEmpty()) {
                                // Validation uses the trimmed text, but the untrimmed clipboard
                                // text is what goes into the field. startVideoDownload trims it
                                // again before use.
                                if (UrlValidator.isValidateSnackUrl(pasteData.trim().toString())) {
                                    etSearch.setText(pasteData.toString())
                                    Toast.makeText(
                                        mContext, mContext.getString(R.string.link_pasted),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    Toast.makeText(
                                        mContext, "Not a valid Snack Video Url.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                            } else {
                                Toast.makeText(
                                    mContext, mContext.getString(R.string.not_to_paste),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Launches the app installed under the fixed package name. Any exception from the lookup or
     * the launch ends in a not-installed toast.
     */
    private fun openThisApplication() {
        try {
            val launchIntent: Intent? =
                mContext.packageManager.getLaunchIntentForPackage("com.kwai.bulldog")
            startActivity(launchIntent)
        } catch (e: Exception) {
            AppUtils.showToast(mContext, R.string.app_isnt_Dev, mContext, Toast.LENGTH_LONG)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 1 matches appPermissionsCheck. Only grantResults[0] is checked, which is
        // the read permission because it was listed first in that request.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startVideoDownload()
            }
        }
    }

    override fun onDestroy() {
        // Undoes the registerReceiver call from initViews so the Context no longer delivers
        // completion broadcasts to this fragment.
        mContext.unregisterReceiver(onDownloadComplete)
        super.onDestroy()
    }
}
