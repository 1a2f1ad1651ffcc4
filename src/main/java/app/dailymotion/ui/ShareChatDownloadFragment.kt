/*
 * Lets the user paste or type a link, checks it, and passes it to ShareChatDocTask, which returns
 * a direct media URL through a callback. That URL is queued with the system DownloadManager. The
 * path runs through startVideoDownload, then fetchVideoUrl, then downloadFoundVideo on a worker
 * thread, and ends in enqueueDownload. enqueueDownload records a DownloadItem in
 * AppAllPlatformsActivity.list and asks the host activity to open its progress screen. mContext
 * must be set in onAttach before onCreateView runs, because initViews uses it to register
 * onDownloadComplete, and onDestroy unregisters that receiver.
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
import app.model.DownloadItem
import app.fetch.ShareChatDocTask
import app.util2.AppUtils
import app.util2.LanguageHelper
import app.util2.PlatformConstants
import app.util2.UrlValidator

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The host must be an Activity, because enqueueDownload casts mContext to Activity. When the
 * device is online, it also casts mContext to AppAllPlatformsActivity, so any other host throws
 * ClassCastException there.
 */
class ShareChatDownloadFragment : Fragment(), View.OnClickListener {

    private lateinit var myAnimation: LottieAnimationView
    private val TAG = "AppShareChatFragment:"
    private var clipboardManager: ClipboardManager? = null
    /**
     * Holds the id returned by the latest DownloadManager.enqueue, and is 0 until a download is
     * queued. enqueueDownload writes it on the worker thread and onDownloadComplete reads it, so
     * only the most recent download's completion shows the success toast.
     */
    private var downloadId: Long = 0
    private lateinit var cvDownload: CardView
    private lateinit var etSearch: EditText
    private lateinit var tvPaste: TextView
    private lateinit var cvPaste: CardView
    private lateinit var layoutHome: NestedScrollView
    private lateinit var internetLayout: ConstraintLayout
    /**
     * Loader that is shown while ShareChatDocTask runs. It is hidden in both callbacks and when
     * enqueueing fails.
     */
    private lateinit var startingDialog: MKLoader
    /**
     * Assigned in onAttach, and every other method relies on it already being set.
     */
    private lateinit var mContext: Context
    private lateinit var downloadManager: DownloadManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Applies the saved language before inflation so the inflated strings use it. This depends
        // on onAttach having already assigned mContext.
        LanguageHelper.setDefaultLanguage(mContext)
        val v = inflater.inflate(R.layout.fragment_app_sharechat, container, false)

        initViews(v)

        return v
    }

    /**
     * Requests both storage permissions under request code 1 only when at least one is missing.
     * The answer arrives in onRequestPermissionsResult.
     */
    private fun appPermissionsCheck() {
        if (ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        requestPermissions(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), 1
        )
    }


    /**
     * Use to check the authenticity of the pasted link, if its not the link of the
     * video then the quest for its download stops there. Check for the internet
     * connectivity then fire calls to download task.
     */
    private fun startVideoDownload() {
        Log.d(TAG, " startVideoDownload")
        // Only the first link that pullLinks finds in the trimmed text is used, and any other text
        // is ignored.
        val pastedUrl = etSearch.text.toString().trim()
        // ifEmpty replaces an empty result with a one-element list holding an empty string. The
        // size check below therefore always passes, and text with no link reaches the enter-URL
        // toast.
        val matchedLinks = PlatformConstants.pullLinks(pastedUrl).ifEmpty { arrayListOf("") }
        var itemUrl: String
        // With no link pulled from the text, it counts as an empty link.
        if (matchedLinks.size > 0) {
            itemUrl = matchedLinks[0]
            if (itemUrl.isNotEmpty()) {
                // The checks run in order: empty link, then URL format, then connectivity. Each
                // failure shows its own toast and stops the download.
                if (UrlValidator.isValidateShareChatUrl(itemUrl.trim())) {
                    if (AppUtils.isConnectionAvailable(mContext)) {
                        fetchVideoUrl(itemUrl)
                    } else {
                        Toast.makeText(
                            mContext,
                            mContext.getString(R.string.intenret_down_viodeo),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        mContext,
                        mContext.getString(R.string.valid_url),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else
                Toast.makeText(mContext, getString(R.string.enter_url_video), Toast.LENGTH_SHORT)
                    .show()
        }
    }

    /**
     * Shows the loader and then starts ShareChatDocTask with the link. The outcome comes back
     * through exactly one of the two callback methods below.
     */
    private fun fetchVideoUrl(url: String) {
        Log.d(TAG, " fetchVideoUrl: $url")
        try {
            // If setting visibility throws, the exception is only printed and the fetch still
            // starts.
            startingDialog.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val callback: ShareChatDocTask.ShareChatCallback = object : ShareChatDocTask.ShareChatCallback {
            override fun onVideoDetailsFetched(downloadUrl: String?) {
                Log.d(TAG, "onVideoDetailsFetched: $downloadUrl")
                // A null URL is dropped without a message: the loader is hidden, but no toast is
                // shown and nothing is queued.
                if (downloadUrl != null) {
                    downloadFoundVideo(downloadUrl)
                }
                try {
                    startingDialog.visibility = View.GONE
                } catch (e: Exception) {
                }
            }

            // Every fetch failure ends with the same generic toast, and the error text only
            // reaches the log.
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
        }

        ShareChatDocTask(mContext, callback).execute(url)
    }

    private fun downloadFoundVideo(downloadUrl: String) {

        // The pattern yy-MM-dd-HH-mm-ss gives two-digit fields down to the second, so file names
        // differ only between downloads started in different seconds.
        val currentDate = SimpleDateFormat("yy-MM-dd-HH-mm-ss")
            .format(Date())

        val itemName = "Download-Video-" + PlatformConstants.PLATFORM_SHARE_CHAT +
                "-" + currentDate + ".mp4"

        Log.d(TAG, " downloadFoundVideo started : $downloadUrl")
        // enqueueDownload runs off the main thread, and each toast or text change it makes goes
        // through runOnUiThread.
        Thread {
            try {
                // An exception here is logged, the loader is hidden and the cannot-download toast
                // shown.
                enqueueDownload(downloadUrl, itemName)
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

    private fun enqueueDownload(downloadUrl: String, itemName: String) {
        Log.d(TAG, " enqueueDownload :started $downloadUrl")
        // This File only supplies the absolute path stored in the DownloadItem. The real
        // destination is set by setDestinationInExternalPublicDir with the same directory and
        // name, so both refer to the same file in public Downloads.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), itemName)
        val uri = Uri.parse(downloadUrl)
        val request = DownloadManager.Request(uri)
        request.setTitle(itemName)
        request.setDescription("Your Video is downloading.")
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)
        // Combining the two flags with a bitwise or allows the download over both Wi-Fi and mobile
        // networks.
        var flag = DownloadManager.Request.NETWORK_WIFI
        flag = flag or DownloadManager.Request.NETWORK_MOBILE
        request.setAllowedNetworkTypes(flag)
        request.setVisibleInDownloadsUi(true)
        request.allowScanningByMediaScanner()
        // The notification stays visible while the download runs and remains after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, itemName)
        val manager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue returns at once with the new id while the system service performs the transfer.
        // Completion is reported later through an ACTION_DOWNLOAD_COMPLETE broadcast.
        downloadId = manager.enqueue(request)
        (mContext as Activity).runOnUiThread(
            Runnable {
                Toast.makeText(
                    mContext,
                    mContext.getString(R.string.dow_is_started),
                    Toast.LENGTH_SHORT
                ).show()
            }
        )
        // If the device is offline at this point, the download is still queued. However, it is not
        // added to the list, the input is not cleared, and the progress screen is not opened.
        if (AppUtils.isConnectionAvailable(mContext)) {
            val downloadItem = DownloadItem()
            downloadItem.itemId = downloadId
            downloadItem.itemName = itemName
            downloadItem.itemDestinationUrl = file.absolutePath
            downloadItem.itemOriginUrl = downloadUrl
            // Adds the item to the shared list on AppAllPlatformsActivity. Each item pairs the
            // DownloadManager id with the local path and the source URL, and the code then clears
            // the input and calls moveToProgressActivity on the host.
            AppAllPlatformsActivity.list.add(downloadItem)
            (mContext as Activity).runOnUiThread {
                etSearch.setText("")
            }
            (mContext as AppAllPlatformsActivity).moveToProgressActivity()
        }
    }

    private fun initViews(v: View) {
        cvDownload = v.findViewById(R.id.cvDownload)
        cvPaste = v.findViewById(R.id.cvPaste)
        layoutHome = v.findViewById(R.id.layoutHome)
        startingDialog = v.findViewById(R.id.mkloader)
        // The receiver is registered on mContext, so onDestroy must unregister it on that same
        // context.
        downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        mContext.registerReceiver(onDownloadComplete, filter)
        clipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        internetLayout = v.findViewById(R.id.internetLayout)
        myAnimation = v.findViewById(R.id.myAnimation)
        etSearch = v.findViewById(R.id.etSearch)
        tvPaste = v.findViewById(R.id.tvPaste)
        myAnimation.loop(true)
        // Connectivity is checked only once, when the view is created. When offline,
        // internetLayout is shown in place of layoutHome, and the layout is not updated later.
        if (!AppUtils.isConnectionAvailable(mContext)) {
            internetLayout.visibility = View.VISIBLE
            layoutHome.visibility = View.GONE
        } else {
            internetLayout.visibility = View.GONE
            layoutHome.visibility = View.VISIBLE
        }
        cvDownload.setOnClickListener(this)
        cvPaste.setOnClickListener(this)
        Log.d("CheckPasted:", "Sharechat Pasted Url: " + HomeFragment.pastedVideoUrl)
        // Starts a download automatically when HomeFragment holds a pasted URL other than the
        // string "None" and the host's currentPosition equals 5.
        if (HomeFragment.pastedVideoUrl != "None" && AppAllPlatformsActivity.currentPosition == 5) {
            etSearch.setText(HomeFragment.pastedVideoUrl)
            // This runs after all views and listeners are bound, because startVideoDownload reads
            // etSearch and may show the loader.
            startVideoDownload()
        }
    }

    /**
     * Asks the package manager for the launch intent of the named package and starts it. Any
     * exception from the lookup or the launch shows the not-available toast instead.
     */
    private fun openThisApplication() {
        try {
            val intent =
                mContext.packageManager.getLaunchIntentForPackage("in.mohalla.sharechat")
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.app_isnt_Dev),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    public override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context is stored right after the super call, because onCreateView and every later
        // method read mContext.
        mContext = context
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cvDownload -> {
                // Starts the download only when both storage permissions are granted. Otherwise it
                // requests them, and the flow continues in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    startVideoDownload()
                } else appPermissionsCheck()
            }
            R.id.cvPaste -> {
                try {
                    // A null clipboard or one without text does nothing, and any exception in this
                    // branch is only printed.
                    if (clipboardManager != null && clipboardManager!!.hasText()) {
                        val item = clipboardManager!!.text
                        if (item.isNotEmpty()) {
                            // Unlike startVideoDownload, this check runs on the whole clipboard
                            // text rather than on a link pulled out of it, so text with extra
                            // words around a link is rejected.
                            if (UrlValidator.isValidateShareChatUrl(item.toString().trim())) {
                                etSearch.setText(item.toString())
                                Toast.makeText(
                                    mContext,
                                    mContext.getString(R.string.link_pasted),
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            } else {
                                Toast.makeText(
                                    mContext,
                                    "Not a valid ShareChat Url.",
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
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onDestroy() {
        // Matches the registerReceiver call in initViews, since a registered receiver must be
        // removed before the fragment is gone.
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
            // Only the first result is checked before the download is retried, and that result is
            // for READ_EXTERNAL_STORAGE, the first permission requested.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startVideoDownload()
            }
        }
    }

    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // The default of -1 never equals downloadId, which starts at 0 and is then set from
            // enqueue. Broadcasts for any other download, including earlier ones from this
            // fragment, are therefore ignored.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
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
