/*
 * Takes a link typed or pasted by the user, checks that it is a Mitron url, asks MitronFetchTask
 * for the direct video link and hands that link to the system DownloadManager, which saves it to
 * the public Downloads directory. The flow is click, then permission check, then
 * startVideoDownload, then fetchVideoUrl, then downloadFoundVideo on a worker thread, then
 * enqueueDownload. The id that enqueueDownload stores in downloadId is later matched by the
 * completion receiver to show a success toast. mContext must be set in onAttach before any view
 * work runs. The receiver registered in initViews is unregistered in onDestroy.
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
import app.fetch.MitronFetchTask
import app.model.DownloadItem
import app.util2.AppUtils
import app.util2.LanguageHelper
import app.util2.PlatformConstants
import app.util2.UrlValidator

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * A fragment that also acts as the click listener for its two cards, so onClick tells them apart
 * by view id.
 */
class MitronFragment : Fragment(), View.OnClickListener {

    /**
     * Set only in onAttach. Every other member reads it, so none of them may run before the
     * fragment is attached.
     */
    private lateinit var mContext: Context
    private lateinit var cvDownload: CardView
    private lateinit var cvPaste: CardView
    private lateinit var etSearch: EditText
    /**
     * Holds the id returned by the most recent enqueue and stays 0 until one happens. Each new
     * download overwrites it, so the receiver only recognises the latest one.
     */
    private var downloadId: Long = 0
    private lateinit var myAnimation: LottieAnimationView
    private lateinit var downloadManager: DownloadManager
    private lateinit var startingDialog: MKLoader
    /**
     * Uses the older android.text.ClipboardManager, whose hasText and text members the paste
     * handler relies on.
     */
    private var clipboardManager: ClipboardManager? = null
    private lateinit var tvPaste: TextView
    private lateinit var layoutHome: NestedScrollView
    private lateinit var internetLayout: ConstraintLayout
    private val TAG = "AppMitronFragment:"
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * ACTION_DOWNLOAD_COMPLETE is broadcast for downloads from any source, so the id comparison
     * filters them. An intent without the extra yields -1, which never equals the initial 0.
     */
    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            Log.d(TAG, " onDownloadComplete")
            if (downloadId == referenceId) {
                Toast.makeText(
                    mContext, mContext.getString(R.string.video_dow_success), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs before inflation, so any locale change it makes applies to the views inflated next.
        LanguageHelper.setDefaultLanguage(mContext)
        val rootView = inflater.inflate(R.layout.fragment_app_mitro, container, false)
        initViews(rootView)
        return rootView
    }

    /**
     * Requests both storage permissions together if either one is missing. Request code 1 is the
     * value onRequestPermissionsResult checks for.
     */
    private fun appPermissionsCheck() {
        if (ContextCompat.checkSelfPermission(
                mContext, Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 1
            )
        }
    }

    /**
     * Runs a chain of checks, and each failure shows one toast and stops. An empty link shows
     * enter_url_video, a non-Mitron link shows valid_url and a missing connection shows
     * intenret_down_viodeo. Only a link that passes all three reaches fetchVideoUrl.
     */
    private fun startVideoDownload() {
        Log.d(TAG, " startVideoDownload")
        val targetUrl = etSearch.text.toString().trim()
        // Only the first link pulled from the text is used. If no link is found, it counts as an
        // empty link.
        val webUrls = PlatformConstants.pullLinks(targetUrl).ifEmpty { arrayListOf("") }
        if (webUrls.size > 0) {
            val localLink = webUrls[0]
            Log.d(TAG, "Fetched url: $localLink")
            if (localLink.isNotEmpty()) {
                if (UrlValidator.isValidateMitronUrl(localLink.trim())) {
                    if (AppUtils.isConnectionAvailable(mContext)) {
                        fetchVideoUrl(localLink)
                    } else {
                        Toast.makeText(
                            mContext, mContext.getString(R.string.intenret_down_viodeo), Toast.LENGTH_SHORT
                        ).show()

                    }
                } else {
                    Toast.makeText(
                        mContext, mContext.getString(R.string.valid_url), Toast.LENGTH_SHORT
                    ).show()

                }
            } else
                Toast.makeText(
                    mContext, getString(R.string.enter_url_video), Toast.LENGTH_SHORT
                ).show()
        }
    }

    /**
     * Shows the loader, then starts MitronFetchTask with a callback. The loader is hidden in both
     * the success and failure branches.
     */
    private fun fetchVideoUrl(webUrl: String?) {
        Log.d(TAG, " fetchVideoUrl: $webUrl")
        try {
            startingDialog.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
        MitronFetchTask(mContext, object : MitronFetchTask.MitronCallback {
            override fun onVideoDetailsFetched(downloadLink: String?) {
                Log.d(TAG, "onVideoDetailsFetched: $downloadLink")
                // A null link hides the loader without showing any message or starting a download.
                if (downloadLink != null) {
                    downloadFoundVideo(downloadLink)
                }
                try {
                    startingDialog.visibility = View.GONE
                } catch (e: Exception) {
                }
            }

            // The failure text is only logged. The user always sees the same cannot-download
            // message.
            override fun onDetailsFetchingFailed(errorResponse: String?) {
                Log.d(TAG, "onDetailsFetchingFailed: $errorResponse")
                Toast.makeText(
                    mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT
                ).show()
                try {
                    startingDialog.visibility = View.GONE
                } catch (e: Exception) {
                }
            }

        }).execute(webUrl)
    }

    /**
     * Builds the file name from the time to the second, with two digits per field, so two
     * downloads started in the same second get the same name.
     */
    private fun downloadFoundVideo(downloadUrl: String) {
        val simpleDateFormat = SimpleDateFormat("yy-MM-dd-HH-mm-ss")
        val date = simpleDateFormat.format(Date())
        val itemName: String =
            "Download-Video-${PlatformConstants.PLATFORM_MITRON}-$date.mp4"
        Log.d(TAG, " downloadFoundVideo started : $downloadUrl")

        // The download request and its bookkeeping run on a separate thread. Any exception there
        // hides the loader, is logged and shows the cannot-download message.
        val thread = Thread {
            try {
                enqueueDownload(downloadUrl, itemName);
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

    /**
     * Runs on the worker thread from downloadFoundVideo. It casts mContext to Activity for UI
     * posts and to AppAllPlatformsActivity for navigation, so the fragment must be hosted by that
     * activity.
     */
    private fun enqueueDownload(downloadUrl: String, itemName: String) {
        Log.d(TAG, " enqueueDownload :started $downloadUrl")
        // Built from the same directory and name as the request's destination, so the recorded
        // path points to where the file will be saved.
        val itemDestination: File = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), itemName)

        val uri: Uri = Uri.parse(downloadUrl)
        val request: DownloadManager.Request = DownloadManager.Request(uri)
        request.setTitle(itemName)
        request.setDescription("Your Video is downloading.")
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)
        // Limits the transfer to mobile or Wi-Fi networks, while the two calls above allow metered
        // and roaming connections.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        request.setVisibleInDownloadsUi(true)
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // Only the file name is given, so it is placed in the public Downloads directory. That
        // file's path is stored in the item's destination field.
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS, itemName
        )
        // The returned id is what onDownloadComplete compares against when the download finishes.
        downloadId = (mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        (mContext as Activity).runOnUiThread {
            Toast.makeText(
                mContext, mContext.getString(R.string.dow_is_started), Toast.LENGTH_SHORT
            ).show()
        }
        // Connectivity is checked again after enqueueing. When offline, the download stays queued
        // but is not added to the list, and no navigation happens.
        if (AppUtils.isConnectionAvailable(mContext)) {
            val item = DownloadItem()
            item.itemId = downloadId
            item.itemName = itemName
            item.itemDestinationUrl = itemDestination.absolutePath
            item.itemOriginUrl = downloadUrl
            // Adds the item to a list shared through AppAllPlatformsActivity, which the progress
            // screen opened next can read.
            AppAllPlatformsActivity.list.add(item)
            (mContext as Activity).runOnUiThread {
                etSearch.setText("")
            }
            (mContext as AppAllPlatformsActivity).moveToProgressActivity()
        }
    }

    /**
     * Binds the views and system services, and registers the completion receiver that onDestroy
     * unregisters.
     */
    private fun initViews(view: View) {
        cvDownload = view.findViewById(R.id.cvDownload)
        cvPaste = view.findViewById(R.id.cvPaste)
        layoutHome = view.findViewById(R.id.layoutHome)
        startingDialog = view.findViewById(R.id.mkloader)
        downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        mContext.registerReceiver(onDownloadComplete, intentFilter)
        clipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        internetLayout = view.findViewById(R.id.internetLayout)
        myAnimation = view.findViewById(R.id.myAnimation)
        etSearch = view.findViewById(R.id.etSearch)
        tvPaste = view.findViewById(R.id.tvPaste)
        myAnimation.loop(true);
        // Connectivity is checked once, when the view is created. Only one of the offline layout
        // and the home layout is visible at a time.
        if (!AppUtils.isConnectionAvailable(mContext)) {
            internetLayout.visibility = View.VISIBLE
            layoutHome.visibility = View.GONE
        } else {
            internetLayout.visibility = View.GONE
            layoutHome.visibility = View.VISIBLE
        }

        //Set on click listener.
        cvDownload.setOnClickListener(this)
        cvPaste.setOnClickListener(this)

        // HomeFragment.pastedVideoUrl holds "None" when nothing has been passed over from the home
        // screen.
        Log.d("CheckPasted:", "Mitron Pasted Url: " + HomeFragment.pastedVideoUrl)

        // 14 is the Mitron page position in the platforms activity
        if (HomeFragment.pastedVideoUrl != "None" && AppAllPlatformsActivity.currentPosition == 14) {
            // This automatic start calls startVideoDownload directly, skipping the storage
            // permission check that the download card does.
            etSearch.setText(HomeFragment.pastedVideoUrl)
            startVideoDownload()
        }

    }

    /**
     * Routes clicks by view id. A null view matches neither branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cvDownload -> {
                // Both storage permissions must be granted to start the download. Otherwise the
                // request dialog is shown, and the download is resumed from
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(
                        mContext, Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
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
                        // If the clipboard has no text, the branch ends without any toast.
                        if (clipboardManager!!.hasText()) {
                            val clipboardText: CharSequence = clipboardManager?.text!!
                            if (clipboardText.isNotEmpty()) {
                                val localLink = clipboardManager!!.text.toString()
                                // The raw clipboard text is put into the field untrimmed. Only the
                                // validity check uses the trimmed copy.
                                if (UrlValidator.isValidateMitronUrl(localLink.trim())) {
                                    etSearch.setText(localLink)
                                    Toast.makeText(
                                        mContext, mContext.getString(R.string.link_pasted),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    Toast.makeText(
                                        mContext, "Not a valid Mitron Url.",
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
                    // Any exception while reading the clipboard is only printed, and the user sees
                    // no message.
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the registerReceiver call in initViews and uses the same mContext.
        mContext.unregisterReceiver(onDownloadComplete)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, which is READ_EXTERNAL_STORAGE in the order
        // appPermissionsCheck requests them. If it is granted, the download starts at once.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startVideoDownload()
            }
        }
    }

    /**
     * Tries to launch another installed package by its launch intent. Any exception, including one
     * from a missing package, shows the app_isnt_Dev toast instead.
     */
    private fun openThisApplication() {
        try {
            startActivity(
                mContext.packageManager.getLaunchIntentForPackage("com.vivashow.shm.mitrostatus.download.share.whatsappstatusvideos")
            )
        } catch (e: Exception) {
            Toast.makeText(
                mContext, mContext.getString(R.string.app_isnt_Dev), Toast.LENGTH_LONG
            ).show()
        }
    }
}
