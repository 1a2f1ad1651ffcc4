/*
 * Lets the user type or paste a link, checks storage permissions, the link's shape and
 * connectivity, and then asks TwitterVideoTask for a direct video link. That link is queued with
 * the system DownloadManager on a worker thread, recorded as a DownloadItem in
 * AppAllPlatformsActivity.list, and the host is told to move to its progress screen. mContext is
 * set in onAttach, and every later method relies on that having happened first. The completion
 * receiver is registered when the view is built and unregistered in onDestroy. downloadId is
 * written on the worker thread and read by that receiver.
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
import app.clipboard.HomeFragment
import app.fetch.TwitterVideoTask
import app.model.DownloadItem
import app.util2.AppUtils
import app.util2.LanguageHelper
import app.util2.PlatformConstants
import app.util2.UrlValidator
import com.airbnb.lottie.LottieAnimationView
import com.tuyenmonkey.mkloader.MKLoader
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_activities.AppAllPlatformsActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Both cards on the screen send their clicks to onClick below, which dispatches on the view id.
 */
class TwitterFragment : Fragment(), View.OnClickListener {

    /**
     * Assigned in onAttach. enqueueDownload also casts it to Activity and to
     * AppAllPlatformsActivity, so the host must be that activity.
     */
    private lateinit var mContext: Context
    private val TAG = "AppTwitterFragment:"
    private lateinit var cvDownload: CardView
    private lateinit var cvPaste: CardView
    private lateinit var downloadManager: DownloadManager
    private lateinit var internetLayout: ConstraintLayout
    private lateinit var startingDialog: MKLoader
    private lateinit var layoutHome: NestedScrollView
    /**
     * Holds the id returned by the most recent enqueue and starts at 0. Only one id is kept, so
     * after a second download only the latest one's completion produces the success toast.
     */
    private var downloadId: Long = 0
    private var clipboardManager: ClipboardManager? = null
    private lateinit var etSearch: EditText
    private lateinit var tvPaste: TextView
    private lateinit var myAnimation: LottieAnimationView

    /**
     * Compares each completion broadcast's id with downloadId. A broadcast without the extra
     * yields -1, which differs from the initial 0, so nothing is shown.
     */
    private val onDownloadComplete = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            Log.d(TAG, " onDownloadComplete")
            if (downloadId == downId) {
                Toast.makeText(mContext, mContext.getString(R.string.video_dow_success), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The language is applied before inflating so the inflated layout picks it up. This needs
        // mContext, which onAttach has already set.
        LanguageHelper.setDefaultLanguage(mContext)
        val rootView = inflater.inflate(R.layout.fragment_app_twitter, container, false)
        // Besides finding views, initViews registers the receiver and may start a download
        // straight away when a pasted link is waiting.
        initViews(rootView)
        return rootView
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 is the one appPermissionsCheck uses. grantResults is empty when the request is
        // cancelled, and only the first entry (READ) is checked. A denial does nothing, while a
        // grant resumes the flow the download click started.
        when (requestCode) {
            1 -> {
                if ((grantResults.isNotEmpty()) &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                ) {
                    startVideoDownload()
                }
            }
        }
    }

    /**
     * Asks for both storage permissions in one request if either is missing. The answer comes back
     * through onRequestPermissionsResult with code 1.
     */
    private fun appPermissionsCheck() {
        if (ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf<String>(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                1
            )
        }
    }

    /**
     * Runs its checks in order: non-empty text, then the validator, then connectivity. The first
     * one that fails shows its own toast and stops. For example, input of only spaces trims to ""
     * and gets enter_url_video.
     */
    private fun startVideoDownload() {
        Log.d(TAG, " startVideoDownload")

        val url = etSearch.text.toString().trim()
        if (url.isNotEmpty()) {
            if (UrlValidator.isValidateTwitterUrl(url.trim())) {
                if (AppUtils.isConnectionAvailable(mContext)) {
                    fetchVideoUrl(url)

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

    /**
     * Shows the loader, then hands the link to TwitterVideoTask. Either callback hides the loader
     * again, and the try blocks keep a loader failure from breaking the flow.
     */
    private fun fetchVideoUrl(url: String) {
        Log.d(TAG, " fetchVideoUrl: " + url)
        try {
            startingDialog.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()

        }
        val task = TwitterVideoTask(mContext, object :
            TwitterVideoTask.TwitterVideoCallback {
            override fun onVideoDetailsFetched(link: String?) {
                Log.d(TAG, "onVideoDetailsFetched: " + link)
                // A null link skips the download and only hides the loader, so the user sees no
                // message.
                if (link != null) {
                    downloadFoundVideo(link)

                }
                try {
                    startingDialog.visibility = View.GONE
                } catch (e: Exception) {

                }


            }

            override fun onDetailsFetchingFailed(message: String?) {
                Log.d(TAG, "onDetailsFetchingFailed: " + message)

                Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT).show()
                try {
                    startingDialog.visibility = View.GONE
                } catch (e: Exception) {

                }
            }

        })
        // The result arrives later through one of the two callbacks above, not as a return value.
        task.execute(url)
    }

    private fun downloadFoundVideo(videoUrl: String) {
        var videoName = "Download-Video-"
        var mSimpleDateFormat = SimpleDateFormat("yy-MM-dd-HH-mm-ss")
        var date = mSimpleDateFormat.format(Date())
        // The name has the shape "Download-Video-" + PLATFORM_TWITTER + "-" + six two-digit
        // fields from the "yy-MM-dd-HH-mm-ss" pattern + ".mp4". Requests made within the same
        // second get the same title and destination.
        videoName = videoName + PlatformConstants.PLATFORM_TWITTER + '-' + date + ".mp4"
        Log.d(TAG, " downloadFoundVideo started : " + videoUrl)

        // enqueue runs off the main thread, so later UI work in enqueueDownload is posted with
        // runOnUiThread. Any exception logs a message, hides the loader and says so to the user.
        Thread {
            try {
                enqueueDownload(videoUrl, videoName)

            } catch (e: Exception) {
                try {
                    startingDialog.visibility = View.GONE

                } catch (e: Exception) {

                }
                Log.d(TAG, " downloadFoundVideo failed 1 : " + e.message)
                (mContext as Activity).runOnUiThread {
                    Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT).show()
                }


            }
        }.start()
    }


    /**
     * Called from the worker thread in downloadFoundVideo, so any exception thrown here lands in
     * that catch block. Builds and queues the request, then records it only if the device is still
     * online.
     */
    private fun enqueueDownload(videoUrl: String, videoName: String) {
        Log.d(TAG, " enqueueDownload :started " + videoUrl)
        // The name is the subpath under the public Downloads directory, and this file there is
        // the destination recorded in the DownloadItem.
        val videoFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), videoName)
        val uri = Uri.parse(videoUrl)
        val request = DownloadManager.Request(uri)
        request.setTitle(videoName)
        request.setDescription("Your Video is downloading.")
        // Metered and roaming networks are allowed, and the network types below permit both mobile
        // and Wi-Fi.
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)
        request.setAllowedNetworkTypes(
            DownloadManager.Request.NETWORK_MOBILE or
                    DownloadManager.Request.NETWORK_WIFI)
        request.setVisibleInDownloadsUi(true)
        // Lets the media scanner pick up the file once it is written.
        request.allowScanningByMediaScanner()
        // The system notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            videoName
        )
        val manager =
            mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // This id is assigned on the worker thread started in downloadFoundVideo and is read by
        // onDownloadComplete when the broadcast arrives.
        downloadId = manager.enqueue(request)
        (mContext as Activity).runOnUiThread {
            Toast.makeText(mContext, mContext.getString(R.string.dow_is_started), Toast.LENGTH_SHORT).show()
        }
        // Connectivity is checked a second time here. If it is gone, the download is already
        // queued, but no DownloadItem is recorded and the screen does not change.
        if (AppUtils.isConnectionAvailable(mContext)) {

            val downloadItem = DownloadItem()
            downloadItem.itemId = downloadId
            downloadItem.itemName = videoName
            downloadItem.setItemDestinationUrl(videoFile.absolutePath)
            downloadItem.setItemOriginUrl(videoUrl)
            // The item is appended to the shared list on AppAllPlatformsActivity from this worker
            // thread.
            AppAllPlatformsActivity.list.add(downloadItem)
            (mContext as Activity).runOnUiThread {
                etSearch.setText("")

            }
            (mContext as AppAllPlatformsActivity).moveToProgressActivity()


        }

    }



    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onCreateView runs after onAttach, so mContext is ready for initViews.
        mContext = context
    }


    private fun initViews(rootView: View) {
        cvDownload = rootView.findViewById(R.id.cvDownload)
        cvPaste = rootView.findViewById(R.id.cvPaste)
        layoutHome = rootView.findViewById(R.id.layoutHome)
        // This MKLoader is the loading indicator that fetchVideoUrl shows and hides.
        startingDialog = rootView.findViewById(R.id.mkloader)

        downloadManager =
            mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager


        // The receiver is registered on the host context each time the view is built and is paired
        // with the unregister call in onDestroy.
        mContext.registerReceiver(
            onDownloadComplete,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
        clipboardManager =
            mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        internetLayout = rootView.findViewById(R.id.internetLayout)
        myAnimation = rootView.findViewById(R.id.myAnimation)
        etSearch = rootView.findViewById(R.id.etSearch)
        tvPaste = rootView.findViewById(R.id.tvPaste)

        // The animation is set to loop, so it repeats for as long as it plays.
        myAnimation.loop(true)


        // Connectivity is sampled once here. Offline shows internetLayout in place of the home
        // layout, and nothing in this class switches back later.
        if (!AppUtils.isConnectionAvailable(mContext)) {
            internetLayout.visibility = View.VISIBLE
            layoutHome.visibility = View.GONE
        } else {
            internetLayout.visibility = View.GONE
            layoutHome.visibility = View.VISIBLE
        }

        cvDownload.setOnClickListener(this)
        cvPaste.setOnClickListener(this)

        // A link pasted elsewhere is downloaded right away when this tab (position 3) is shown
        Log.d("CheckPasted:", "Twitter Pasted Url: " + HomeFragment.pastedVideoUrl)
        // "None" means nothing has been pasted. Any other value fills the field and starts the
        // same checks as tapping download, the permission check in onClick included.
        if (HomeFragment.pastedVideoUrl != "None" && AppAllPlatformsActivity.currentPosition == 3) {
            etSearch.setText(HomeFragment.pastedVideoUrl)
            onClick(cvDownload)
        }


    }

    private fun openThisApplication() {
        try {
            startActivity(mContext.packageManager.getLaunchIntentForPackage("com.twitter.android"))
        } catch (e: Exception) {
            Toast.makeText(mContext, mContext.getString(R.string.app_isnt_Dev), Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroy() {
        // Matches the registerReceiver call in initViews, using the same host context.
        mContext.unregisterReceiver(onDownloadComplete)
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches neither branch.
        when (v?.id) {
            R.id.cvDownload -> {
                // Both storage permissions must already be granted to go straight to
                // startVideoDownload. Otherwise they are requested, and the grant callback
                // continues the flow.
                if (ContextCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED &&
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

            R.id.cvPaste -> {
                try {
                    // A missing manager or clipboard with no text does nothing silently. Empty
                    // text shows not_to_paste, and text that fails the validator gets a literal
                    // message. Exceptions are only printed.
                    if (clipboardManager != null) {
                        if (clipboardManager!!.hasText()) {
                            if (clipboardManager!!.text.length > 0) {
                                val clipboardUrl: String =
                                    clipboardManager!!.text.toString()
                                // Only the trimmed text is validated, but the untrimmed clipboard
                                // text is put into the field. startVideoDownload trims it again
                                // later.
                                if (UrlValidator.isValidateTwitterUrl(clipboardUrl.trim())) {
                                    etSearch.setText(clipboardUrl)

                                    Toast.makeText(
                                        mContext,
                                        mContext.getString(R.string.link_pasted),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    Toast.makeText(
                                        mContext,
                                        "Not a valid Twitter Url.",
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
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
