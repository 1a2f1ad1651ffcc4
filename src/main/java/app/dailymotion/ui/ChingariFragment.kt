/*
 * Lets the user paste or type a video link, checks it, fetches a direct video address in the
 * background and hands it to the system DownloadManager, which saves it in the public Downloads
 * folder. A tap on the download card first checks storage permission. startVideoDownload then
 * takes the first link in the text field, validates it and checks connectivity before
 * fetchVideoUrl runs ChingariFetchTask. The task's callback passes the found address to
 * downloadFoundVideo, which builds a timestamped name and enqueues the download on a worker
 * thread. The enqueued id is kept in downloadId so the completion receiver, registered in
 * initViews and unregistered in onDestroy, can match the finished download, while each queued item
 * is also appended to AppAllPlatformsActivity.list.
 */
package app.dailymotion.ui

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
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
import app.fetch.ChingariFetchTask
import app.model.DownloadItem
import app.util2.AppUtils
import app.util2.LanguageHelper
import app.util2.PlatformConstants
import app.util2.UrlValidator

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The fragment is its own click listener for both cards, so onClick dispatches on the view id;
 * initViews also calls onClick directly to reuse the download path.
 */
class ChingariFragment : Fragment(), View.OnClickListener {
    // This is chingari fragment
    private val TAG = "AppChingariFragment:"

    private lateinit var cvDownload: CardView
    private lateinit var cvPaste: CardView
    /**
     * Set in onAttach and used for every toast, service lookup and cast; enqueueDownload casts it
     * to Activity and to AppAllPlatformsActivity, so the host must be that activity for the
     * enqueue path to finish.
     */
    private lateinit var mContext: Context
    private lateinit var layoutHome: NestedScrollView
    /**
     * Loader that stays visible while a fetch runs; fetchVideoUrl shows it, and both fetch
     * callbacks and the enqueue failure path hide it.
     */
    private lateinit var startingDialog: MKLoader
    private var downloadManager: DownloadManager? = null
    /**
     * Id of the most recently enqueued download, 0 before the first enqueue. Only one id is kept,
     * so a later enqueue replaces an earlier one and only the latest download gets the completion
     * toast.
     */
    private var downloadId: Long = 0
    /**
     * This is android.text.ClipboardManager, whose hasText and text are what the paste handler
     * reads.
     */
    private var clipboardManager: ClipboardManager? = null
    private lateinit var internetLayout: ConstraintLayout
    private lateinit var myAnimation: LottieAnimationView
    private lateinit var etSearch: EditText
    private lateinit var tvPaste: TextView

    /**
     * Receives every ACTION_DOWNLOAD_COMPLETE broadcast, including downloads queued by other apps,
     * hence the id comparison. A broadcast without the extra yields -1, which does not equal the
     * initial 0, so nothing is shown before an enqueue.
     */
    private val onDownloadComplete = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            //Fetching the download id received with the broadcast
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            Log.d(TAG, " onDownloadComplete")
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (downloadId == id) {
                Toast.makeText(
                    mContext,
                    mContext.getString(R.string.video_dow_success),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Requests both storage permissions when either one is missing, using request code 1.
     * onRequestPermissionsResult checks for that code before resuming the download.
     */
    private fun appPermissionsCheck() {
        if (ContextCompat.checkSelfPermission(
                mContext,
                READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                mContext,
                WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE
                ), 1
            )
        }
    }

    private fun startVideoDownload() {
        Log.d(TAG, " startVideoDownload")
        // Only the first link found in the field is used. If no link is found, the first link is
        // taken as empty.
        val listChingari =
            PlatformConstants.pullLinks(etSearch.text.toString().trim()).ifEmpty { arrayListOf("") }
        // Always true after ifEmpty, so an empty or link-free field reaches the empty-url toast at
        // the end of this chain instead of skipping every toast.
        if (listChingari.size > 0) {
            val userEnteredUrl = listChingari[0]
            if (userEnteredUrl.isNotEmpty()) {
                // The trimmed link is validated, but the untrimmed value is passed on to
                // fetchVideoUrl.
                if (UrlValidator.isValidateChingariUrl(userEnteredUrl.trim())) {
                    if (AppUtils.isConnectionAvailable(mContext)) {
                        fetchVideoUrl(userEnteredUrl)
                    } else {
                        Toast.makeText(
                            mContext,
                            mContext.getString(R.string.erwewerwer),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        mContext,
                        mContext.getString(R.string.sddfcvcvcv),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(
                    mContext,
                    mContext.getString(R.string.dscvcvc),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Shows the loader and runs ChingariFetchTask with the link as its only argument. The result
     * comes back through the callback, so this method returns before any fetch ends.
     */
    private fun fetchVideoUrl(userEnteredUrl: String) {
        Log.d(TAG, " fetchVideoUrl: $userEnteredUrl")
        try {
            startingDialog.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ChingariFetchTask(mContext, object : ChingariFetchTask.ChingariCallback {
            override fun onVideoDetailsFetched(fetchedVideoDownloadUrl: String?) {
                Log.d(TAG, "onVideoDetailsFetched: $fetchedVideoDownloadUrl")
                // A null address hides the loader without a toast and without starting any
                // download.
                if (fetchedVideoDownloadUrl != null) {
                    downloadFoundVideo(fetchedVideoDownloadUrl)
                }
                try {
                    startingDialog.visibility = View.GONE
                } catch (e: Exception) {
                }
            }

            // On failure, the user gets a generic cannot-download toast and the loader is hidden;
            // the error text is only logged.
            override fun onDetailsFetchingFailed(error: String?) {
                Log.d(TAG, "onDetailsFetchingFailed: $error")
                Toast.makeText(
                    mContext,
                    mContext.getString(R.string.canot_download_videosre),
                    Toast.LENGTH_SHORT
                ).show()
                try {
                    startingDialog.visibility = View.GONE
                } catch (e: Exception) {
                }
            }
        }).execute(userEnteredUrl)
    }

    /**
     * Builds the file name on the calling thread, then hands the enqueue to a new thread so the
     * DownloadManager call and list update run off the main thread.
     */
    private fun downloadFoundVideo(videoUrl: String) {
        val namePrefix = "Download-Video-"
        val appName = PlatformConstants.PLATFORM_CHINGARI
        // Two-digit year and 24-hour clock to the second, in the default locale and time zone. Two
        // downloads started within the same second therefore get identical names.
        val currentDateTime = SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(Date())

        val fileExtension = ".mp4"

        // Builds "Download-Video-" + platform + "-" + formatted date + ".mp4". For a date text of
        // 24-05-03-14-05-09, this gives Download-Video-<platform>-24-05-03-14-05-09.mp4. Files made
        // with the same date text get the same name.
        val videoName =
            StringBuilder(namePrefix).append(appName)
                .append('-').append(currentDateTime).append(fileExtension)
                .toString()
        Log.d(TAG, " downloadFoundVideo started : $videoUrl")
        // Enqueueing and queue bookkeeping run off the main thread. Toasts and text changes inside
        // enqueueDownload are therefore posted with runOnUiThread.
        val thread = Thread {
            try {
                enqueueDownload(videoUrl, videoName)
            } catch (e: Exception) {
                try {
                    startingDialog.visibility = View.GONE
                } catch (ignored: Exception) {
                }
                Log.d(TAG, " downloadFoundVideo failed 1 : " + e.message)
                (mContext as Activity).runOnUiThread {
                    Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT).show()
                }
            }
        }
        // The thread is neither kept nor joined. The fetch callback hides the loader right after
        // this returns, without waiting for the enqueue.
        thread.start()
    }

    /**
     * Runs on the worker thread. It enqueues the request and stores its id, posts a started toast,
     * and then, only if still online, records a DownloadItem and asks the host to open its
     * progress screen. Exceptions propagate to the thread's catch in downloadFoundVideo, which
     * shows the failure toast.
     */
    private fun enqueueDownload(videoUrl: String, videoName: String) {
        Log.d(TAG, " enqueueDownload :started $videoUrl")
        // The file the download is written to in the public Downloads directory. Nothing is
        // created on disk here.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), videoName)

        // Enqueue the download and save the Id
        val uri = Uri.parse(videoUrl)
        // The request title is the generated file name, so the notification shows the same name as
        // the saved file.
        val request = DownloadManager.Request(uri).apply {
            setTitle(videoName)
            setDescription("Your Video is downloading.")
            setAllowedOverMetered(true)
            setAllowedOverRoaming(true)
            // The two flags are or-ed together, so either mobile data or Wi-Fi may carry the
            // download.
            setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
            setVisibleInDownloadsUi(true) // to show progress
            allowScanningByMediaScanner()
            // The system notification is visible while the download runs and remains after it
            // completes.
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // The saved name is used as a subpath under the public Downloads directory. Its full
            // path, file, is stored in itemDestinationUrl, so both must stay in step.
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, videoName)
        }
        val downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Writes the field that onDownloadComplete compares against, so the completion toast
        // follows this download.
        downloadId = downloadManager.enqueue(request)
        (mContext as Activity).runOnUiThread {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.dow_is_started),
                Toast.LENGTH_SHORT
            ).show()
        }

        // Connectivity is checked again after the enqueue. When offline, the download stays queued
        // in DownloadManager but is not added to the list, and no navigation happens.
        if (AppUtils.isConnectionAvailable(mContext)) {
            //send data to progress activity
            val downloadItem = DownloadItem()
            downloadItem.itemId = downloadId
            downloadItem.itemName = videoName
            downloadItem.itemDestinationUrl = file.absolutePath
            downloadItem.itemOriginUrl = videoUrl

            // This is a shared static list in the host activity, appended from this worker thread.
            // moveToProgressActivity is called afterwards on this same thread, not inside
            // runOnUiThread.
            AppAllPlatformsActivity.list.add(downloadItem)
            (mContext as Activity).runOnUiThread {
                etSearch.setText("")
            }
            (mContext as AppAllPlatformsActivity).moveToProgressActivity()
        }
    }

    /**
     * Binds the views and registers the completion receiver on the host context. It then chooses
     * the offline or online layout once, wires both cards and may auto-start a previously pasted
     * link. onCreateView calls it each time a view is created.
     */
    private fun initViews(view: View) {
        cvDownload = view.findViewById(R.id.cvDownload)
        cvPaste = view.findViewById(R.id.cvPaste)

        layoutHome = view.findViewById(R.id.layoutHome)
        startingDialog = view.findViewById(R.id.mkloader)
        downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // The receiver is registered on the host context, not on the view, so it stays active
        // until onDestroy unregisters it.
        mContext.registerReceiver(onDownloadComplete, intentFilter)
        clipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        internetLayout = view.findViewById(R.id.internetLayout)
        myAnimation = view.findViewById(R.id.myAnimation)
        etSearch = view.findViewById(R.id.etSearch)
        tvPaste = view.findViewById(R.id.tvPaste)

        // The looping animation belongs to the offline layout, which is shown only when there is
        // no connection at view creation; the layouts are not switched again later.
        myAnimation.loop(true)

        // Show the offline layout when there is no connection
        if (!AppUtils.isConnectionAvailable(mContext)) {
            internetLayout.visibility = View.VISIBLE
            layoutHome.visibility = View.GONE
        } else {
            internetLayout.visibility = View.GONE
            layoutHome.visibility = View.VISIBLE
        }

        cvDownload.setOnClickListener(this)
        cvPaste.setOnClickListener(this)

        // Pick up a previously pasted URL and start downloading it
        Log.d("CheckPasted:", "Chingari Pasted Url: " + HomeFragment.pastedVideoUrl)
        // "None" is treated as the no-link value of HomeFragment.pastedVideoUrl. The pasted link
        // is used only when AppAllPlatformsActivity.currentPosition equals 13.
        if (HomeFragment.pastedVideoUrl != "None" && AppAllPlatformsActivity.currentPosition == 13) {
            etSearch.setText(HomeFragment.pastedVideoUrl)
            // The download button's path, so storage permission is checked first.
            onClick(cvDownload)
        }
    }

    private fun openThisApplication() {
        try {
            val intent = mContext.packageManager.getLaunchIntentForPackage("io.chingari.app")
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.chchhaaaa),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Storing the context here guarantees mContext is set before onCreateView and initViews use
     * it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * A null view or an unknown id matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cvPaste -> {
                try {
                    // Check if clipboard has text
                    if (clipboardManager != null && clipboardManager!!.hasText()) {
                        val pasteData = clipboardManager!!.text
                        if (pasteData.isNotEmpty()) {
                            // The trimmed clip is validated, but the untrimmed text is put in the
                            // field; startVideoDownload trims it again later.
                            if (UrlValidator.isValidateChingariUrl(pasteData.toString().trim())) {
                                etSearch.setText(pasteData.toString())
                                Toast.makeText(
                                    mContext,
                                    mContext.getString(R.string.link_pasted),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    mContext,
                                    mContext.getString(R.string.not_valid),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            Toast.makeText(
                                mContext,
                                mContext.getString(R.string.not_to_paste),
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Downloads only when both storage permissions are granted. Otherwise it requests
            // them, and the download resumes in onRequestPermissionsResult.
            R.id.cvDownload -> if (ContextCompat.checkSelfPermission(
                    mContext,
                    READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    mContext,
                    WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startVideoDownload()
            } else {
                appPermissionsCheck()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Runs before inflation, so any locale change it makes applies to the strings in the
        // inflated layout.
        LanguageHelper.setDefaultLanguage(mContext)
        val view: View = inflater.inflate(R.layout.fragment_app_chingari, container, false)
        initViews(view)
        return view
    }

    /**
     * Pairs with the registration in initViews. It runs when the fragment is destroyed, not when
     * its view is.
     */
    override fun onDestroy() {
        mContext.unregisterReceiver(onDownloadComplete)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, which is READ_EXTERNAL_STORAGE in the order
        // appPermissionsCheck requests them. On denial, nothing is shown and no download starts.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startVideoDownload()
        }
    }

}
