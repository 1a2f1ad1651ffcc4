/*
 * Takes a video link typed or pasted into etSearch, asks a backend through VideoDetailsService for
 * the direct video address, and hands that address to the system DownloadManager. A tap on
 * cvDownload checks both storage permissions, then startVideoDownload validates the link and
 * fetchVideoUrl sends the asynchronous request, whose success path calls downloadFoundVideo to
 * name the file and run enqueueDownload on a worker thread. The enqueued ID is kept in downloadId,
 * recorded as a DownloadItem in AppAllPlatformsActivity.list, and later matched by the
 * onDownloadComplete receiver. The receiver is registered when the view is built and unregistered
 * in onDestroy, and every method relies on mContext having been set in onAttach.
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
import app.util2.LanguageHelper
import app.util2.PlatformConstants
import app.util2.UrlValidator
import app.clipboard.HomeFragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class TakaTakDownloadFragment : Fragment(), View.OnClickListener {

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so every later
     * method can read it; it is the hosting activity, and later code casts it to Activity and
     * AppAllPlatformsActivity.
     */
    private lateinit var mContext: Context
    private lateinit var cvDownload: CardView
    private lateinit var cvPaste: CardView
    private lateinit var layoutHome: NestedScrollView
    private lateinit var startingDialog: MKLoader
    private lateinit var internetLayout: ConstraintLayout
    private lateinit var myAnimation: LottieAnimationView
    private var clipboardManager: ClipboardManager? = null
    private var downloadManager: DownloadManager? = null
    /**
     * ID of the most recent enqueue only; it starts at 0, is written on the worker thread in
     * enqueueDownload and is read by onDownloadComplete, so each new download replaces the ID of
     * the previous one.
     */
    private var downloadId: Long = 0
    private val TAG = "AppMxTakaTakFragment:"
    private lateinit var etSearch: EditText
    private lateinit var tvPaste: TextView
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }




    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs before the layout is inflated, so whatever language setting it applies is already
        // in place when the view's resources load.
        LanguageHelper.setDefaultLanguage(mContext)
        val view = inflater.inflate(R.layout.fragment_app_taktak, container, false)
        initViews(view)
        return view
    }


    private fun initViews(view: View) {
        cvDownload = view.findViewById(R.id.cvDownload)
        cvPaste = view.findViewById(R.id.cvPaste)
        layoutHome = view.findViewById(R.id.layoutHome)
        startingDialog = view.findViewById(R.id.mkloader)

        // The receiver is registered on the activity context, so it keeps receiving completion
        // broadcasts until onDestroy unregisters it, not just while this view is on screen.
        downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        mContext.registerReceiver(onDownloadComplete, filter)
        clipboardManager =
            mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        internetLayout = view.findViewById(R.id.internetLayout)
        myAnimation = view.findViewById(R.id.myAnimation)
        etSearch = view.findViewById(R.id.etSearch)
        tvPaste = view.findViewById(R.id.tvPaste)

        myAnimation.loop(true)

        //        internet Layout Code
        if (!AppUtils.isConnectionAvailable(mContext)) {
            internetLayout.visibility = View.VISIBLE
            layoutHome.visibility = View.GONE
        } else {
            internetLayout.visibility = View.GONE
            layoutHome.visibility = View.VISIBLE
        }


        cvDownload.setOnClickListener(this)
        cvPaste.setOnClickListener(this)


        // this code connect the copied clip link with the right fragment
        Log.d(
            "CheckPasted:",
            "Mxtakatak Pasted Url: " + HomeFragment.pastedVideoUrl
        )
        // The string "None" marks that no link is waiting; any other value is copied into the
        // field, but only when AppAllPlatformsActivity.currentPosition equals 10.
        if (HomeFragment.pastedVideoUrl !="None"){
            if (AppAllPlatformsActivity.currentPosition == 10){
                etSearch.setText(HomeFragment.pastedVideoUrl)
                // This starts the lookup at once, through the storage permission check that the
                // download button performs.
                onClick(cvDownload)
            }
        }

    }

    /**
     * Only request code 1, the one appPermissionsCheck uses, is handled, and only the first
     * result, which belongs to READ_EXTERNAL_STORAGE, is tested: results of [GRANTED, DENIED]
     * still start the download. If that permission is denied, nothing is shown and the field keeps
     * its text.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startVideoDownload()
            }
        }
    }

    /**
     * Requests both permissions together whenever either one is missing; the answer arrives in
     * onRequestPermissionsResult, which continues the download.
     */
    private fun appPermissionsCheck() {
        if (ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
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
     * this method will be called when user clicked to download button
     */
    private fun startVideoDownload() {
        Log.d(TAG, " startVideoDownload")
        val url = etSearch.text.toString().trim()
        // Only the first link that pullLinks finds is used. If it finds none, the method returns
        // without any toast, so an entry with no link gets no feedback.
        val links = PlatformConstants.pullLinks(url)
        if (links.size > 0) {
            val takaTakUrl = links[0]
            if (takaTakUrl.isNotEmpty()) {
                // The validator gets the trimmed link but fetchVideoUrl gets the untrimmed one.
                if (UrlValidator.isValidateMxTakaTakUrl(takaTakUrl.trim())) {
                    if (AppUtils.isConnectionAvailable(mContext)) fetchVideoUrl(
                        takaTakUrl
                    ) else Toast.makeText(
                        mContext,
                        mContext.getString(R.string.intenret_down_viodeo),
                        Toast.LENGTH_SHORT
                    ).show()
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




    private fun fetchVideoUrl(takaTakUrl: String) {

        Log.d(TAG, " fetchVideoUrl: $takaTakUrl")

        try {
            // The spinner is shown and the button disabled so that a second tap cannot send a
            // second request; each callback branch below restores both.
            startingDialog.visibility = View.VISIBLE
            cvDownload.isEnabled = false
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val call = RetrofitClient.getRetrofitAppInstance(mContext).create(
            VideoDetailsService::class.java
        ).getVideoDetails(takaTakUrl)
        // Retrofit on Android delivers these callbacks on the main thread, so the views and toasts
        // can be touched directly here.
        call.enqueue(object : Callback<ApiResponse?> {
            override fun onResponse(call: Call<ApiResponse?>, response: Response<ApiResponse?>) {
                // On a 2xx response with a null body, null data or a null mainvideo, the spinner
                // is hidden and the button re-enabled, but no toast is shown and nothing is
                // downloaded.
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        if (response.body()!!.data != null) {
                            try {
                                Log.d(TAG, "onResponse: Success: " + response.body())
                                val mainVideoUrl = response.body()!!.data!!.mainvideo
                                Log.d(TAG, "onResponse: $mainVideoUrl")
                                if (mainVideoUrl != null) {
                                    downloadFoundVideo(mainVideoUrl)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    try {
                        startingDialog.visibility = View.GONE
                        cvDownload.isEnabled = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    Log.d(
                        TAG,
                        "onResponse: Unsuccess: " + response.raw().message
                    )
                    Toast.makeText(
                        mContext,
                        mContext.getString(R.string.canot_download_videosre),
                        Toast.LENGTH_SHORT
                    ).show()
                    try {
                        startingDialog.visibility = View.GONE
                        cvDownload.isEnabled = true
                    } catch (e: Exception) {
                    }
                }
            }

            override fun onFailure(call: Call<ApiResponse?>, t: Throwable) {
                Log.d(
                    TAG,
                    "onFailure: " + t.localizedMessage
                )
                try {
                    startingDialog.visibility = View.GONE
                    cvDownload.isEnabled = true
                } catch (e: Exception) {
                }
                Toast.makeText(
                    mContext,
                    mContext.getString(R.string.canot_download_videosre),
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    private fun downloadFoundVideo(mainVideoUrl: String) {
        // The timestamp goes down to the second, so the name is "Download-Video-", then
        // PLATFORM_TAKTAK, then a time of the form yy-MM-dd-HH-mm-ss, then ".mp4". Two downloads
        // started within the same second get the same name.
        val date: String =
            SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(Date())
        val videoName = "Download-Video-" + PlatformConstants.PLATFORM_TAKTAK + "-" + date + ".mp4"
        Log.d(TAG, " downloadFoundVideo started : $mainVideoUrl")
        // The DownloadManager request is built and enqueued off the main thread; any exception
        // inside enqueueDownload is caught here and logged instead of ending the app.
        val thread = Thread {
            try {
                enqueueDownload(mainVideoUrl, videoName)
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
        }
        thread.start()
    }

    private fun enqueueDownload(mainVideoUrl: String, videoName: String) {
        Log.d(TAG, " enqueueDownload :started $mainVideoUrl")
        // Only used for the absolute path stored in the DownloadItem; DownloadManager is given the
        // directory and the name separately below.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), videoName)
        val uri = Uri.parse(mainVideoUrl)
        val request = DownloadManager.Request(uri)
        request.setTitle(videoName)
        request.setDescription("Your Video is downloading.")
        // Metered and roaming networks are both allowed, and the bitmask NETWORK_MOBILE or
        // NETWORK_WIFI limits transfers to those two network types.
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)
        request.setAllowedNetworkTypes(
            DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI
        )
        request.setVisibleInDownloadsUi(true)
        request.allowScanningByMediaScanner()
        // The system notification stays visible while downloading and after completion, so the
        // user can follow progress outside the app.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The destination is the bare file name under the public Downloads directory, which is
        // where file points.
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            videoName
        )
        val downloadManager =
            mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // This runs on the worker thread started in downloadFoundVideo, so the toast and the text
        // reset below are posted to the UI thread through the activity.
        downloadId = downloadManager.enqueue(request)
        (mContext as Activity).runOnUiThread {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.dow_is_started),
                Toast.LENGTH_SHORT
            ).show()
        }
        // The download has already been enqueued at this point; if the connection check fails, it
        // still runs, but it is not added to the list, the field is not cleared and no move to the
        // progress screen happens.
        if (AppUtils.isConnectionAvailable(mContext)) {
            val downloadItem = DownloadItem()
            downloadItem.itemId = downloadId
            downloadItem.itemName = videoName
            downloadItem.itemDestinationUrl = file.absolutePath
            downloadItem.itemOriginUrl = mainVideoUrl
            // The shared list ties the DownloadManager ID to the saved file path and source
            // address, for use after moveToProgressActivity.
            AppAllPlatformsActivity.list.add(downloadItem)
            (mContext as Activity).runOnUiThread { etSearch.setText("") }
            (mContext as AppAllPlatformsActivity).moveToProgressActivity()
        }
    }




    override fun onClick(view: View?) {
        // A null view matches neither branch and is ignored. initViews also calls this with
        // cvDownload to start the pasted-link lookup.
        when (view?.id) {
            // Both permissions must already be granted for the download to start at once;
            // otherwise the request is made and onRequestPermissionsResult resumes the flow after
            // the user answers.
            R.id.cvDownload -> if (ContextCompat.checkSelfPermission(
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
            R.id.cvPaste -> try {
                // A null manager or a clipboard without text shows nothing, while text of length
                // zero shows the not_to_paste toast.
                if (clipboardManager != null && clipboardManager!!.hasText()) {
                    if (clipboardManager!!.text.length > 0) {
                            // Pasting only fills the field; the user still has to tap cvDownload
                            // to start the lookup.
                            if (UrlValidator.isValidateMxTakaTakUrl(clipboardManager!!.text.toString().trim())) {
                            // The clip text is pasted untrimmed, although the check above used the
                            // trimmed text; startVideoDownload trims it later.
                            etSearch.setText(clipboardManager!!.text.toString())
                            Toast.makeText(
                                mContext,
                                mContext.getString(R.string.link_pasted),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                mContext,
                                "Not a valid MxTakaTak Url.",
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
                // Any exception from reading the clipboard is only printed, so a failed paste
                // leaves the field unchanged and shows no message.
                e.printStackTrace()
            }
        }
    }




    /**
     * Receives completion broadcasts for every DownloadManager download in the system, so it
     * filters by ID.
     */
    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // A missing extra gives -1, which never equals an ID from enqueue, and downloadId
            // starts at 0, so no toast appears before this fragment has enqueued something. An
            // earlier download whose ID was replaced in downloadId also gets no toast.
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

    override fun onDestroy() {
        // Unregisters the receiver registered in initViews; it is unregistered here and not in
        // onDestroyView, so it stays active as long as the fragment exists.
        mContext.unregisterReceiver(onDownloadComplete)
        super.onDestroy()
    }

    private fun openThisApplication() {
        // Any exception while looking up or starting the launch intent is caught and turned into
        // the app_isnt_Dev toast, shown with LENGTH_LONG.
        try {
            val intent = mContext.packageManager.getLaunchIntentForPackage(
                "com.next.innovation.takatak" // give the package name
            )
            startActivity(intent)
        }catch (e:Exception){
            Toast.makeText(
                mContext,
                mContext.getString(R.string.app_isnt_Dev),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
