/*
 * Takes a Vimeo page link from a text field or the clipboard, resolves it through VimeoVideoTask
 * to a direct video URL, and hands that URL to the system DownloadManager. The download button
 * first makes sure storage permissions are granted; a later grant re-enters startVideoDownload,
 * which validates the text, checks connectivity and calls fetchVideoUrl. When the task succeeds,
 * downloadFoundVideo builds a time-stamped file name and runs enqueueDownload on a background
 * thread, which records a DownloadItem in AppAllPlatformsActivity.list and calls
 * moveToProgressActivity on the host. The downloadId field links that enqueue to a completion
 * receiver, which initViews registers and onDestroy removes.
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
import app.fetch.VimeoVideoTask
import app.fetch.VimeoVideoTask.VimeoVideoCallback
import app.model.DownloadItem
import app.util2.AppUtils
import app.util2.LanguageHelper
import app.util2.PlatformConstants
import app.util2.UrlValidator

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Serves as the click listener for both cards, and onClick tells them apart by view id.
 */
class VimeoFragment : Fragment(),
    View.OnClickListener {

    private lateinit var startingDialog: MKLoader
    /**
     * Set in onAttach and used on both the main and the background thread; its casts to Activity
     * and AppAllPlatformsActivity require the fragment to be hosted by AppAllPlatformsActivity.
     */
    private lateinit var mContext: Context
    private val TAG = "AppVimeoFragment:"
    private lateinit var downloadManager: DownloadManager
    private lateinit var clipboardManager: ClipboardManager
    /**
     * Stays 0 until enqueueDownload stores the id that DownloadManager returns. Only the latest
     * enqueue is kept, so if an earlier download finishes after a newer one was queued, it gets no
     * toast.
     */
    private var downloadId: Long = 0
    private lateinit var tvPaste: TextView
    private lateinit var etSearch: EditText
    private lateinit var layoutHome: NestedScrollView
    private lateinit var myAnimation: LottieAnimationView
    private lateinit var cvDownload: CardView
    private lateinit var cvPaste: CardView
    private lateinit var internetLayout: ConstraintLayout

    override fun onAttach(context: Context) {

        super.onAttach(context)
        // Runs before onCreateView, so mContext is ready when initViews asks for system services
        // and registers the receiver.
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        LanguageHelper.setDefaultLanguage(mContext)
        val view: View = inflater.inflate(R.layout.fragment_app_vimeo, container, false)
        initViews(view)

        return view
    }

    override fun onDestroy() {
        // Undoes the registerReceiver call in initViews.
        mContext.unregisterReceiver(onDownloadComplete)
        super.onDestroy()

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 matches the request made in appPermissionsCheck. Only grantResults[0] is checked,
        // which is READ_EXTERNAL_STORAGE in the order requested, and the download is retried only
        // when it was granted.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startVideoDownload()
            }
        }
    }

    private fun appPermissionsCheck() {
        if (ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Asked through the fragment, so the result goes to its onRequestPermissionsResult
            // with code 1.
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 1
            )
        }
    }

    /**
     * ACTION_DOWNLOAD_COMPLETE is broadcast for every finished download on the device, so the id
     * extra is compared with downloadId. A missing extra yields -1, which matches neither the
     * initial 0 nor an id returned by enqueue.
     */
    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            Log.d(TAG, " onDownloadComplete")

            if (downloadId == id) {
                Toast.makeText(
                    mContext,
                    mContext.resources.getString(R.string.video_dow_success),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cvDownload -> {
                // When either storage permission is missing, the download waits for the user's
                // answer in onRequestPermissionsResult instead of starting here.
                if (ContextCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    appPermissionsCheck()
                } else {
                    startVideoDownload()
                }
            }
            R.id.cvPaste -> {
                try {
                    if (clipboardManager != null) {
                        // When the clipboard holds no text, nothing is shown at all.
                        if (clipboardManager.hasText()) {
                            val text = clipboardManager.text
                            if (text.isNotEmpty()) {
                                // The text is trimmed only for validation and goes into etSearch
                                // as it is; startVideoDownload trims it again before use.
                                val isVimeoUrl: Boolean =
                                    UrlValidator.isValidateVimeoUrl(text.toString().trim())
                                if (isVimeoUrl) {
                                    etSearch.setText(text.toString())
                                    Toast.makeText(
                                        mContext,
                                        mContext.getString(R.string.link_pasted),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else Toast.makeText(
                                    mContext,
                                    "Not a valid Vimeo Url.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else Toast.makeText(
                                mContext,
                                mContext.getString(R.string.not_to_paste),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } catch (e: Exception) {
                    // Failures here are only printed, and the user sees no toast.
                    e.printStackTrace()
                }
            }
        }

    }

    private fun startVideoDownload() {
        Log.d(TAG, " startVideoDownload")
        val downloadUrl: String = etSearch.text.toString().trim()

        // The checks run in order: empty, then not a Vimeo URL, then offline, and each failure
        // shows its own toast. For example, "   " trims to empty and gets the enter-URL toast
        // without being validated.
        if (downloadUrl.isNotEmpty()) {
            if (UrlValidator.isValidateVimeoUrl(downloadUrl.trim())) {
                if (AppUtils.isConnectionAvailable(mContext)) {
                    fetchVideoUrl(downloadUrl)
                } else Toast.makeText(
                    mContext,
                    mContext.resources.getString(R.string.intenret_down_viodeo),
                    Toast.LENGTH_SHORT
                ).show()
            } else Toast.makeText(
                mContext,
                mContext.resources.getString(R.string.valid_url),
                Toast.LENGTH_SHORT
            ).show()
        } else Toast.makeText(
            mContext,
            getString(R.string.enter_url_video),
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun fetchVideoUrl(url: String) {
        Log.d(TAG, " fetchVideoUrl: $url")
        // The loader stays visible until one of the two callbacks below hides it.
        startingDialog.visibility = View.VISIBLE

        val vimeoVideoTask = VimeoVideoTask(mContext, object : VimeoVideoCallback {
            override fun onDetailsFetchingFailed(failureMessage: String?) {
                try {
                    // Any exception from hiding the loader is swallowed, so the failure toast
                    // still appears.
                    startingDialog.visibility = View.GONE

                } catch (e: Exception) {
                }
                Toast.makeText(
                    mContext,
                    mContext.resources.getString(R.string.canot_download_videosre),
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onVideoDetailsFetched(videoUrl: String?) {
                try {
                    startingDialog.visibility = View.GONE

                } catch (e: Exception) {
                }
                // A null URL hides the loader but shows no toast and starts no download.
                if (videoUrl != null) {
                    Log.d(TAG, "onVideoDetailsFetched: Url: $videoUrl")
                    downloadFoundVideo(videoUrl)
                }

            }
        })
        // Starts the task with the page URL, and its result comes back through the callbacks
        // above.
        vimeoVideoTask.execute(url)
    }

    private fun downloadFoundVideo(givenUrl: String) {
        var dName = ""
        // MM is the month and HH the 0–23 hour, so 2:05:09 PM on 3 June formats its fields after
        // the year as "06-03-14-05-09". Only downloads started within the same second get the
        // same name.
        val dateFormat = SimpleDateFormat("yy-MM-dd-HH-mm-ss")
        val nameDate: String = dateFormat.format(Date())
        // The name is made of the "Download-Video-" prefix, the PlatformConstants.PLATFORM_VIMEO
        // value, the timestamp and ".mp4", and enqueueDownload uses it both as the request title
        // and as the destination file name.
        dName = "Download-Video-" + PlatformConstants.PLATFORM_VIMEO + "-" + nameDate + ".mp4"

        Log.d(TAG, " downloadFoundVideo started : $givenUrl")
        // DownloadManager setup and the list bookkeeping run off the main thread. Any exception
        // ends here, is logged and shows the cannot-download toast.
        val thread = Thread {
            try {
                enqueueDownload(givenUrl, dName)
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
        }
        thread.start()


    }

    private fun enqueueDownload(url: String, dName: String) {
        Log.d(TAG, " enqueueDownload :started $url")
        // The file in the public Downloads directory, where the request below writes; its path is
        // stored in the item.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), dName)
        val uri = Uri.parse(url)
        // The URL that VimeoVideoTask resolved, not the page link the user typed, is what
        // DownloadManager fetches.
        val request = DownloadManager.Request(uri)
        request.setTitle(dName)
        request.setDescription("Your Video is downloading.")
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)
        // Together with the metered and roaming flags, this lets the download run on mobile data
        // as well as Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        request.setVisibleInDownloadsUi(true)
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // Matches the directory and name used to build file, so the absolute path stored in the
        // DownloadItem points to where the download is written.
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            dName
        )
        val manager: DownloadManager =
            mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The id is written on the background thread, and the completion receiver reads it to
        // recognise this download.
        downloadId = manager.enqueue(request)
        (mContext as Activity).runOnUiThread(Runnable {
            Toast.makeText(
                mContext,
                mContext.resources.getString(R.string.dow_is_started),
                Toast.LENGTH_SHORT
            ).show()
        })

        // Connectivity is checked again here. If the device went offline, the download stays
        // queued, but no item is recorded, etSearch is not cleared and no navigation happens.
        if (AppUtils.isConnectionAvailable(mContext)) {
            val downloadItem = DownloadItem()
            downloadItem.itemId = downloadId
            downloadItem.itemName = dName
            downloadItem.itemDestinationUrl = file.absolutePath
            downloadItem.itemOriginUrl = url
            // The item is appended to a list held statically on AppAllPlatformsActivity, and this
            // runs on the background thread.
            AppAllPlatformsActivity.list.add(downloadItem)
            (mContext as Activity).runOnUiThread(Runnable {
                // Clearing the field touches a view, so it is posted to the UI thread.
                etSearch.setText("")
            })
            (mContext as AppAllPlatformsActivity).moveToProgressActivity()
        }
    }

    /**
     * Called from every onCreateView, so each call registers onDownloadComplete again.
     */
    private fun initViews(view: View) {
        cvDownload = view.findViewById(R.id.cvDownload) as CardView
        cvPaste = view.findViewById(R.id.cvPaste) as CardView
        layoutHome = view.findViewById(R.id.layoutHome) as NestedScrollView
        startingDialog = view.findViewById(R.id.mkloader) as MKLoader
        downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        mContext.registerReceiver(onDownloadComplete, filter)
        clipboardManager =
            mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        internetLayout = view.findViewById(R.id.internetLayout) as ConstraintLayout

        myAnimation = view.findViewById(R.id.myAnimation) as LottieAnimationView

        myAnimation.loop(true)

        etSearch = view.findViewById(R.id.etSearch) as EditText
        tvPaste = view.findViewById(R.id.tvPaste) as TextView

        // The network state is read once when the view is created and picks which layout is shown;
        // nothing here updates it later.
        if (AppUtils.isConnectionAvailable(mContext)) {
            internetLayout.visibility = View.GONE
            layoutHome.visibility = View.VISIBLE
        } else {
            internetLayout.visibility = View.VISIBLE
            layoutHome.visibility = View.GONE
        }
        cvDownload.setOnClickListener(this)
        cvPaste.setOnClickListener(this)
        val pastedVideoUrl = HomeFragment.pastedVideoUrl
        Log.d("CheckPasted:", "Vimeo Pasted Url: $pastedVideoUrl")

        // "None" is the value that means nothing was pasted. When a URL is present and
        // currentPosition equals 9, the field is filled and startVideoDownload runs directly,
        // without the permission check that the download card performs.
        if (
            pastedVideoUrl != "None"
            &&
            AppAllPlatformsActivity.currentPosition == 9
        ) {
            etSearch.setText(pastedVideoUrl)
            startVideoDownload()
        }
    }

    /**
     * Any exception from looking up or launching the package ends in the long toast.
     */
    private fun openThisApplication() {
        try {
            val launchIntent: Intent? =
                mContext.packageManager.getLaunchIntentForPackage("com.vimeo.android.videoapp")
            startActivity(launchIntent)
        } catch (e: Exception) {
            Toast.makeText(
                mContext,
                mContext.resources.getString(R.string.app_isnt_Dev),
                Toast.LENGTH_LONG
            ).show()
        }
    }

}
