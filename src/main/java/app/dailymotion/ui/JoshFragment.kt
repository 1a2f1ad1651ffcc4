/*
 * Lets the user type or paste a link, checks it, resolves it to a direct video link with
 * JoshFetchTask, and queues that link with the system DownloadManager into the public Downloads
 * folder. Control runs from onClick (or the auto-start in initViews) through a storage permission
 * check to startVideoDownload and fetchVideoUrl, then from the fetch callback to
 * downloadFoundVideo, which calls enqueueDownload on a new thread. mContext is lateinit and is set
 * in onAttach, so it must be set before onCreateView runs. The downloadId field is shared:
 * enqueueDownload writes it and the completion receiver compares each broadcast against it.
 */
package app.dailymotion.ui

import android.Manifest
import android.annotation.SuppressLint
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
import app.fetch.JoshFetchTask
import app.model.DownloadItem
import app.util2.LanguageHelper
import app.util2.AppUtils
import app.util2.PlatformConstants
import app.util2.UrlValidator

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class JoshFragment : Fragment(), View.OnClickListener {
    private val TAG = "AppJoshFragment:"
    private lateinit var etSearch: EditText
    private lateinit var cvDownload: CardView
    private lateinit var cvPaste: CardView
    private lateinit var layoutHome: NestedScrollView
    /**
     * Nullable and set in initViews; the paste branch of onClick checks it for null before use.
     */
    private var clipboardManager: ClipboardManager? = null
    /**
     * Set in onAttach and used by almost every method; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context
    /**
     * Loader made visible when a fetch starts and hidden in both fetch callbacks and when
     * enqueueing fails.
     */
    private lateinit var startingDialog: MKLoader
    private lateinit var downloadManager: DownloadManager
    /**
     * Starts at 0 and is overwritten by each enqueue, so only the most recent download can match a
     * completion broadcast.
     */
    private var downloadId: Long = 0
    private lateinit var myAnimation: LottieAnimationView
    private lateinit var tvPaste: TextView
    private lateinit var internetLayout: ConstraintLayout

    /**
     * Requests both storage permissions together if either one is missing, using request code 1,
     * which onRequestPermissionsResult checks.
     */
    private fun appPermissionsCheck() {
        if (ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The fragment's own requestPermissions is used, so the result comes back to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 1
            )
        }
    }

    /**
     * Runs the checks in a fixed order: is there a link at all, is it a valid Josh URL, is a
     * connection available. Only when all three pass does the network fetch start; each failure
     * shows its own toast.
     */
    private fun startVideoDownload() {
        Log.d(TAG, " startVideoDownload")
        val workingUrl: String = etSearch.getText().toString().trim()
        // Only the first extracted link is used. If no link is found, it counts as an empty link.
        val links = PlatformConstants.pullLinks(workingUrl).ifEmpty { arrayListOf("") }
        // Because of ifEmpty the list here always has at least one entry, so a missing link
        // reaches the empty-string branch below rather than being skipped.
        if (links.isNotEmpty()) {
            val urlString = links[0]
            if (urlString.isNotEmpty()) {
                if (UrlValidator.isValidateJoshUrl(urlString.trim())) {
                    if (AppUtils.isConnectionAvailable(mContext)) {
                        fetchVideoUrl(urlString)
                    } else {
                        Toast.makeText(
                            mContext,
                            mContext.getString(R.string.intenret_down_viodeo),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.valid_url), Toast.LENGTH_SHORT)
                        .show()
                }
            } else {
                Toast.makeText(mContext, getString(R.string.enter_url_video), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Shows the loader, then starts a JoshFetchTask for the URL. Its callback reports either a
     * failure message or a resolved download link.
     */
    private fun fetchVideoUrl(url: String) {
        Log.d(TAG, " fetchVideoUrl: " + url)
        try {
            startingDialog.setVisibility(View.VISIBLE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val joshFetchTask = JoshFetchTask(
            mContext,
            object : JoshFetchTask.JoshCallback {
                // On failure the user sees a generic cannot-download toast, and the error text
                // goes only to the log.
                override fun onDetailsFetchingFailed(error: String?) {
                    Log.d(TAG, "onDetailsFetchingFailed: " + error)
                    Toast.makeText(
                        mContext,
                        mContext.getString(R.string.canot_download_videosre),
                        Toast.LENGTH_SHORT
                    ).show()
                    try {
                        startingDialog.setVisibility(View.GONE)
                    } catch (e: Exception) {
                        // ignored
                    }
                }

                override fun onVideoDetailsFetched(videoDownloadLink: String?) {
                    Log.d(TAG, "onVideoDetailsFetched: " + videoDownloadLink)
                    // A null link hides the loader and starts no download, with no toast.
                    if (videoDownloadLink != null) {
                        downloadFoundVideo(videoDownloadLink)
                    }
                    try {
                        startingDialog.setVisibility(View.GONE)
                    } catch (e: Exception) {
                        // ignored
                    }
                }
            })

        joshFetchTask.execute(url)
    }

    /**
     * Builds a file name from the current time at one-second resolution and hands the enqueue to a
     * new background thread. UI work from that thread goes through runOnUiThread.
     */
    private fun downloadFoundVideo(videoDowUrl: String) {
        val date = Date()
        @SuppressLint("SimpleDateFormat")
        val dateFormat = SimpleDateFormat("yy-MM-dd-HH-mm-ss")
        val strDate = dateFormat.format(date)
        // Example: a date formatted as "24-05-03-14-05-09" gives
        // "Download-Video-<PLATFORM_JOSH>-24-05-03-14-05-09.mp4". Two downloads that format to the
        // same string share a name.
        val nameVideo = "Download-Video-" + PlatformConstants.PLATFORM_JOSH + '-' + strDate + ".mp4"
        Log.d(TAG, " downloadFoundVideo started : " + videoDowUrl)
        // Any exception thrown by enqueueDownload is caught here: the loader is hidden and a
        // failure toast is posted to the UI thread.
        Thread(Runnable {
            try {
                enqueueDownload(videoDowUrl, nameVideo)
            } catch (e: Exception) {
                try {
                    startingDialog.setVisibility(View.GONE)
                } catch (e: Exception) {
                    // ignored
                }
                Log.d(TAG, " downloadFoundVideo failed 1 : " + e.message)
                (mContext as Activity).runOnUiThread {
                    Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT).show()
                }
            }
        }).start()
    }

    /**
     * Builds and enqueues a DownloadManager request, stores the returned id, and, when a
     * connection is still available, records the download and switches to the progress screen.
     */
    private fun enqueueDownload(videoDowUrl: String, nameVideo: String) {
        Log.d(TAG, " enqueueDownload :started " + videoDowUrl)
        // This File is never given to the request. Its absolute path is only stored on the
        // DownloadItem as the destination.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), nameVideo)
        val uri = Uri.parse(videoDowUrl)
        val request = DownloadManager.Request(uri)
        request.setTitle(nameVideo)
        request.setDescription("Your Video is downloading.")
        // Metered, roaming, Wi-Fi and mobile networks are all allowed, so the system does not hold
        // the download back for network type.
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setVisibleInDownloadsUi(true)
        request.allowScanningByMediaScanner()
        // The system notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The file name is the subpath under Downloads, where file points.
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            nameVideo
        )
        val manager =
            mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The id returned by enqueue is what onDownloadComplete later compares against
        // EXTRA_DOWNLOAD_ID.
        downloadId = manager.enqueue(request)
        (mContext as Activity).runOnUiThread {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.dow_is_started),
                Toast.LENGTH_SHORT
            ).show()
        }
        // Connectivity is checked again here. If it is now unavailable, the download stays queued,
        // but no DownloadItem is recorded, the field is not cleared and the screen does not
        // change.
        if (AppUtils.isConnectionAvailable(mContext)) {
            val item = DownloadItem()
            item.itemId = downloadId
            item.itemName = nameVideo
            item.itemDestinationUrl = file.absolutePath
            item.itemOriginUrl = videoDowUrl
            // The item goes into the activity's static list before the screen changes to the
            // progress activity.
            AppAllPlatformsActivity.list.add(item)
            (mContext as Activity).runOnUiThread { etSearch.setText("") }
            (mContext as AppAllPlatformsActivity).moveToProgressActivity()
        }
    }

    /**
     * Binds views, registers the download-complete receiver, shows either the no-internet layout
     * or the main layout, and may start a download at once from a link pasted earlier.
     */
    private fun initViews(view: View) {
        cvDownload = view.findViewById(R.id.cvDownload)
        cvPaste = view.findViewById(R.id.cvPaste)
        layoutHome = view.findViewById(R.id.layoutHome)
        startingDialog = view.findViewById(R.id.mkloader)
        downloadManager =
            mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val filter =
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // Registered on the attached context and unregistered in onDestroy.
        mContext.registerReceiver(onDownloadComplete, filter)
        clipboardManager =
            mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        internetLayout = view.findViewById(R.id.internetLayout)
        myAnimation = view.findViewById(R.id.myAnimation)
        etSearch = view.findViewById(R.id.etSearch)
        tvPaste = view.findViewById(R.id.tvPaste)

        myAnimation.loop(true)

        // Connectivity is checked once, at view creation. The layouts do not switch if the network
        // changes later.
        if (!AppUtils.isConnectionAvailable(mContext)) {
            internetLayout.setVisibility(View.VISIBLE)
            layoutHome.setVisibility(View.GONE)
        } else {
            internetLayout.setVisibility(View.GONE)
            layoutHome.setVisibility(View.VISIBLE)
        }
        cvDownload.setOnClickListener(this)
        cvPaste.setOnClickListener(this)
        Log.d("CheckPasted:", "Josh Pasted Url: " + HomeFragment.pastedVideoUrl)
        // The auto-start runs only when HomeFragment's pasted URL is not the literal "None" and
        // the activity's current position equals 11.
        if (HomeFragment.pastedVideoUrl != "None"
            && AppAllPlatformsActivity.currentPosition == 11
        ) {
            etSearch.setText(HomeFragment.pastedVideoUrl)
            // This runs during onCreateView, before the view is returned, so a fetch and its
            // loader can start while the screen is still being built. It takes the download
            // button's path, so storage permission is checked first.
            onClick(cvDownload)
        }
    }

    /**
     * Starts the launch intent for the named package. Any exception while getting or starting it
     * shows a long toast.
     */
    private fun openThisApplication() {
        try {
            val launchIntent =
                mContext.packageManager.getLaunchIntentForPackage("com.eterno.shortvideos")
            startActivity(launchIntent)
        } catch (e: Exception) {
            Toast.makeText(mContext, mContext.getString(R.string.app_isnt_Dev), Toast.LENGTH_LONG)
                .show()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Dispatches on the clicked view's id. The download card goes through the permission check,
     * and the paste card copies valid clipboard text into the field.
     */
    override fun onClick(view: View?) {
        if (view?.id == R.id.cvDownload) {
            if (ContextCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startVideoDownload()
            } else {
                appPermissionsCheck()
            }
        } else if (view?.id == R.id.cvPaste) {
            try {
                if (clipboardManager != null) {
                    // If the clipboard holds no text, nothing happens and no toast is shown.
                    if (clipboardManager!!.hasText()) {
                        var pasteString: CharSequence = clipboardManager!!.text
                        if (pasteString.length > 0) {
                            pasteString = clipboardManager!!.text
                            val workingUrl: String = pasteString.toString()
                            // The whole clipboard text, untrimmed, goes into the field.
                            // startVideoDownload later trims it and extracts the first link.
                            if (UrlValidator.isValidateJoshUrl(
                                    workingUrl.trim())
                            ) {
                                etSearch.setText(pasteString.toString())
                                Toast.makeText(
                                    mContext,
                                    mContext.getString(R.string.link_pasted),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(mContext, "Not a valid Josh Url.", Toast.LENGTH_SHORT)
                                    .show()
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
                // Any exception from clipboard access is only printed. The user sees no message.
                e.printStackTrace()
            }
        }
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // The language is applied before inflating, so the layout's strings resolve in that
        // locale.
        LanguageHelper.setDefaultLanguage(mContext)
        val view: View = layoutInflater.inflate(R.layout.fragment_app_josh, viewGroup, false)
        initViews(view)
        return view
    }

    override fun onDestroy() {
        mContext.unregisterReceiver(onDownloadComplete)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for request codes other than 1, or an empty results array (as when the request
        // is cancelled), are ignored.
        if (requestCode == 1 && grantResults.isNotEmpty()) {
            // Only the first result is checked. If the second permission is denied, the download
            // is still attempted.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startVideoDownload()
            }
        }
    }

    /**
     * Shows a toast when the enqueued download has completed.
     */
    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        // A missing extra gives -1. Example: downloads are enqueued with ids 5 and then 6, so
        // downloadId is 6. When id 5 completes, 5 != 6 and no toast is shown; only id 6 gives the
        // success toast.
        override fun onReceive(context: Context, intent: Intent) {
            val id =
                intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1
                )
            Log.d(TAG, " onDownloadComplete")
            if (downloadId == id) {
                Toast.makeText(
                    mContext,
                    mContext.getString(R.string.video_dow_success),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
