/*
 * Lets the user paste or type a Moj link, resolves it through a Retrofit web service to the
 * video's own address, and hands that address to the system DownloadManager. A tap on the download
 * card checks storage permissions, then startVideoDownload validates the link and fetchVideoUrl
 * calls the service. A successful reply goes to downloadFoundVideo, which runs enqueueDownload on
 * a worker thread. The enqueue sets downloadId, which the completion receiver compares against,
 * and adds a DownloadItem to AppAllPlatformsActivity.list. mContext must be set in onAttach before
 * onCreateView, and the receiver registered in initViews is released in onDestroy.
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

import app.model.ApiResponse
import app.model.DownloadItem
import app.video.network.RetrofitClient
import app.video.network.VideoDetailsService
import app.util2.AppUtils
import app.util2.PlatformConstants
import app.util2.LanguageHelper
import app.util2.UrlValidator
import app.clipboard.HomeFragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Acts as the click listener for both cards, so every tap on them is routed through onClick.
 */
class MojDownloadFragment : Fragment(), View.OnClickListener {

    private val TAG = "AppMojFragment:"
    private lateinit var etSearch: EditText
    private lateinit var cvDownload: CardView
    private lateinit var cvPaste: CardView
    private lateinit var tvPaste: TextView
    private lateinit var myAnimation: LottieAnimationView
    private lateinit var startingDialog: MKLoader
    private lateinit var downloadManager: DownloadManager
    /**
     * Holds the id of the most recent enqueue only; it stays 0 until the first download is queued,
     * so earlier downloads finish without a toast.
     */
    private var downloadId: Long = 0
    /**
     * Assigned in onAttach; almost every method here reads it, so none of them may run before the
     * fragment is attached.
     */
    private lateinit var mContext: Context
    private lateinit var internetLayout: ConstraintLayout
    /**
     * Uses the android.text ClipboardManager, whose hasText and text give the clipboard content as
     * plain text; it stays null until initViews runs.
     */
    private var clipboardManager: ClipboardManager? = null
    private lateinit var layoutHome: NestedScrollView

    /**
     * Requests both storage permissions together whenever either is missing, and does nothing when
     * both are already granted.
     */
    private fun appPermissionsCheck() {
        if ((ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED) || (
                    ContextCompat.checkSelfPermission(
                        mContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED)
        ) {

            // Code 1 is the value onRequestPermissionsResult checks.
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 1
            )
        }
    }

    /**
     * Receives every download-complete broadcast in the system, so the id check filters out
     * downloads not started by this fragment; a missing extra yields -1, which never equals a
     * queued id.
     */
    private val onDownloadComplete = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            Log.d(TAG, " onDownloadComplete")
            if (downloadId == id) {
                Toast.makeText(mContext, mContext.getString(R.string.video_dow_success), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Each failed check ends the flow with its own toast, except an empty result from pullLinks,
     * which returns silently; when the text holds several links, only the first is used.
     */
    private fun startVideoDownload() {
        Log.d(TAG, " startVideoDownload")
        val url = etSearch.text.toString().trim() // original link

        val listedUrls = PlatformConstants.pullLinks(url)
        if (listedUrls.isNotEmpty()) {
            val firstUrl = listedUrls[0]
            if (firstUrl.isNotEmpty()) {

                // The trimmed link is what gets validated, while firstUrl itself is what is sent
                // on to the service.
                if (UrlValidator.isValidateMojUrl(firstUrl.trim())) {
                    if (AppUtils.isConnectionAvailable(mContext)) {
                        fetchVideoUrl(firstUrl)
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.intenret_down_viodeo), Toast.LENGTH_SHORT)
                            .show()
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
     * Shows the loader and disables the download card so repeated taps cannot start a second
     * request while this one is in flight; each callback branch restores both.
     */
    private fun fetchVideoUrl(mojUrl: String) {
        Log.d(TAG, " fetchVideoUrl: $mojUrl")

        try {
            startingDialog.visibility = View.VISIBLE
            cvDownload.isEnabled = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val service: VideoDetailsService = RetrofitClient.getRetrofitAppInstance(mContext)
            .create(VideoDetailsService::class.java)
        val call: Call<ApiResponse> = service.getVideoDetails(mojUrl)
        // Retrofit runs the call off the main thread and on Android delivers these callbacks on
        // the main thread, so they may touch views directly.
        call.enqueue(object : Callback<ApiResponse> {
            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                // A 2xx reply whose body, data or mainvideo is null ends with the loader hidden
                // and no toast shown.
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        if (response.body()!!.data != null) {
                            try {
                                Log.d(TAG, "onResponse: Success: " + response.body())
                                val mainVideoUrl = response.body()?.data?.mainvideo
                                Log.d(TAG, "onResponse: $mainVideoUrl")
                                mainVideoUrl?.let { downloadFoundVideo(mainVideoUrl) }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                    }
                    // Runs after every 2xx reply, whether or not a video address was found.
                    try {
                        startingDialog.visibility = View.GONE
                        cvDownload.isEnabled = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // A non-2xx status lands here; the raw response message is logged before the
                    // user sees the generic failure toast.
                    Log.d(TAG, "onResponse: Unsuccess: " + response.raw().message)
                    Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT)
                        .show()
                    try {
                        startingDialog.visibility = View.GONE
                        cvDownload.isEnabled = true
                    } catch (e: Exception) {

                    }
                }
            }

            // Called for network errors and for failures to convert the reply into ApiResponse.
            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                Log.d(TAG, "onFailure: " + t.localizedMessage)
                try {
                    startingDialog.visibility = View.GONE
                    cvDownload.isEnabled = true
                } catch (e: Exception) {

                }
                Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }

    /**
     * The name follows the pattern Download-Video-, the Moj platform constant, six two-digit time
     * fields joined by hyphens, then .mp4. The enqueue runs on a new thread, so anything that
     * touches the UI is posted back with runOnUiThread.
     */
    private fun downloadFoundVideo(mainVideoUrl: String) {
        // The stamp runs down to the second, so only names made within the same second repeat.
        val timeStamp = SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(Date())
        val itemName =
            "Download-Video-" + PlatformConstants.PLATFORM_MOJ + "-" + timeStamp + ".mp4"
        Log.d(TAG, " downloadFoundVideo started : $mainVideoUrl")

        Thread {
            try {
                enqueueDownload(mainVideoUrl, itemName)
            } catch (e: Exception) {
                try {
                    startingDialog.visibility = View.GONE
                    cvDownload.isEnabled = true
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
     * The File is built only to record its absolute path in the DownloadItem; the real target is
     * set by setDestinationInExternalPublicDir with the same directory and name, so the two paths
     * agree.
     */
    private fun enqueueDownload(mainVideoUrl: String, itemName: String) {
        Log.d(TAG, " enqueueDownload :started $mainVideoUrl")
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), itemName)
        val uri = Uri.parse(mainVideoUrl)
        val request = DownloadManager.Request(uri).apply {
            setTitle(itemName)
            setDescription("Your Video is downloading.")
            setAllowedOverMetered(true)
            setAllowedOverRoaming(true)
            // Allows both Wi-Fi and mobile data, and together with the metered and roaming flags
            // above the download can run on any connection type.
            setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            setVisibleInDownloadsUi(true)
            allowScanningByMediaScanner()
            // Keeps the system notification visible while the download runs and after it
            // completes.
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, itemName)
        }
        // Written on the worker thread and read later by the completion receiver when the
        // broadcast arrives.
        downloadId = (mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        (mContext as Activity).runOnUiThread {
            Toast.makeText(mContext, mContext.getString(R.string.dow_is_started), Toast.LENGTH_SHORT)
                .show()
        }

        // Connectivity is checked again after enqueueing; if it is gone, the download stays queued
        // but is neither added to the list nor followed by navigation.
        if (AppUtils.isConnectionAvailable(mContext)) {
            val download = DownloadItem()
            download.itemId = downloadId
            download.itemName = itemName
            download.itemDestinationUrl = file.absolutePath
            download.itemOriginUrl = mainVideoUrl
            // The shared list lives on AppAllPlatformsActivity, so the added item outlives this
            // fragment.
            AppAllPlatformsActivity.list.add(download)
            (mContext as Activity).runOnUiThread {
                etSearch.setText("")
            }
            (mContext as AppAllPlatformsActivity).moveToProgressActivity()
        }
    }

    /**
     * Registers the completion receiver every time the view is built, and chooses between the
     * offline layout and the home layout from connectivity at that moment only.
     */
    private fun initViews(view: View) {

        cvDownload = view.findViewById(R.id.cvDownload)
        cvPaste = view.findViewById(R.id.cvPaste)
        layoutHome = view.findViewById(R.id.layoutHome)
        startingDialog = view.findViewById(R.id.mkloader)

        downloadManager =
            mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        mContext.registerReceiver(
            onDownloadComplete,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
        clipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        internetLayout = view.findViewById(R.id.internetLayout)
        myAnimation = view.findViewById(R.id.myAnimation)
        etSearch = view.findViewById(R.id.etSearch)
        tvPaste = view.findViewById(R.id.tvPaste)


        myAnimation.loop(true)

        if (!AppUtils.isConnectionAvailable(mContext)) {
            internetLayout.visibility = View.VISIBLE
            layoutHome.visibility = View.GONE
        } else {
            internetLayout.visibility = View.GONE
            layoutHome.visibility = View.VISIBLE
        }
        cvDownload.setOnClickListener(this)
        cvPaste.setOnClickListener(this)
        Log.d("CheckPasted:", "Moj Pasted Url: " + HomeFragment.pastedVideoUrl)
        // Auto-starts only when HomeFragment holds a pasted link other than the "None" marker and
        // the activity's currentPosition equals 12; this path goes straight to startVideoDownload
        // without the permission check that onClick applies.
        if (HomeFragment.pastedVideoUrl != "None" && AppAllPlatformsActivity.currentPosition == 12) {
            etSearch.setText(HomeFragment.pastedVideoUrl)
            startVideoDownload()
        }

    }

    /**
     * getLaunchIntentForPackage gives null when no such package is installed; any exception from
     * the lookup or the launch ends in the long toast.
     */
    private fun openThisApplication() {
        try {

            val intent: Intent? = mContext.packageManager
                .getLaunchIntentForPackage("in.mohalla.video")
            startActivity(intent)

        } catch (e: Exception) {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.app_isnt_Dev),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The language helper is called before inflation, and initViews needs mContext, which onAttach
     * has already set by this point in the fragment lifecycle.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        LanguageHelper.setDefaultLanguage(mContext)
        val view = inflater.inflate(R.layout.fragment_app_moj, container, false)
        initViews(view)
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Unregisters the receiver registered in initViews before the fragment is destroyed.
     */
    override fun onDestroy() {
        mContext.unregisterReceiver(onDownloadComplete)
        super.onDestroy()
    }

    /**
     * Taps on views other than the two cards fall to the else branch and are ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.cvDownload -> {
                // Both permissions must be granted; otherwise they are requested, and
                // onRequestPermissionsResult restarts the download once the user allows them.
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
            }
            // Only puts a link into the field; the download still needs a tap on the download
            // card. An empty clipboard or one without text produces no message, and any exception
            // is only printed.
            R.id.cvPaste -> {
                try {
                    if (clipboardManager != null) {

                        if (clipboardManager!!.hasText()) {
                            val text = clipboardManager!!.text
                            if (text.isNotEmpty()) {
                                if (UrlValidator.isValidateMojUrl(
                                        clipboardManager!!.text.toString().trim()
                                    )
                                ) {
                                    // The untrimmed clipboard text is placed in the field.
                                    // startVideoDownload trims it later.
                                    etSearch.setText(clipboardManager!!.text.toString())
                                    Toast.makeText(
                                        mContext,
                                        mContext.getString(R.string.link_pasted),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    Toast.makeText(
                                        mContext,
                                        "Not a valid Moj Url.",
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
            else -> return
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only grantResults[0] is checked, which belongs to READ_EXTERNAL_STORAGE because results
        // follow the order of the request array; a denial does nothing.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startVideoDownload()
        }

    }
}
