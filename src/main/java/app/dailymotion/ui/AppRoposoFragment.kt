/*
 * Lets the user paste or type a link, checks it, asks RoposoFetchTask for the direct video
 * address, and hands that address to the system DownloadManager so the file lands in the public
 * Downloads folder. Control runs from onClick, through startVideoDownload and fetchVideoUrl, to
 * downloadFoundVideo, then enqueueDownload on a worker thread. enqueueDownload stores the new id
 * in downloadId, and onDownloadComplete reads it to toast only for this fragment's latest
 * download. Each queued download is also recorded as a DownloadItem in
 * AppAllPlatformsActivity.list before switching to the progress screen. mContext must be set in
 * onAttach before any other method runs.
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
import app.fetch.RoposoFetchTask
import app.model.DownloadItem
import app.util2.AppUtils
import app.util2.LanguageHelper
import app.util2.PlatformConstants
import app.util2.UrlValidator

import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * One onClick serves both the download card and the paste card, telling them apart by view id.
 */
class AppRoposoFragment : Fragment(), View.OnClickListener {
    private val TAG = "AppRoposoFragment:"
    private lateinit var etSearch: EditText
    private lateinit var cvPaste: CardView
    private lateinit var startingDialog: MKLoader
    private lateinit var cvDownload: CardView
    private lateinit var mContext: Context
    private lateinit var tvPaste: TextView
    /**
     * Holds the id returned by the latest enqueue and stays 0 until then. A second download
     * overwrites it, so only the most recent one gets the completion toast.
     */
    private var downloadId : Long = 0
    private lateinit var layoutHome: NestedScrollView
    private lateinit var myAnimation: LottieAnimationView
    private lateinit var internetLayout: ConstraintLayout
    private lateinit var downloadManager: DownloadManager
    private var clipboardManager: ClipboardManager? = null
    /**
     * Registered in initViews for ACTION_DOWNLOAD_COMPLETE. That broadcast is sent for any
     * DownloadManager download, so the id check below filters out the ones this fragment did not
     * start.
     */
    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            //Fetching the download id received with the broadcast
            val id: Long = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            //Checking if the received broadcast is for our enqueued download by matching download id
            Log.d(TAG," onDownloadComplete")

            // An intent without the extra gives -1, which never equals the initial 0, so a stray
            // broadcast before the first enqueue shows nothing.
            if (downloadId == id) {
                Toast.makeText(mContext, mContext.getString(R.string.video_dow_success), Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * mContext can be used here because onAttach always runs before onCreateView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LanguageHelper.setDefaultLanguage(mContext)
        val view = inflater.inflate(R.layout.fragment_app_roposo, container, false)
        initViews(view)
        return view
    }

    /**
     * Asks for both storage permissions at once, under request code 1, when either one is missing.
     * The answer arrives in onRequestPermissionsResult, which starts the download again if
     * permission was granted.
     */
    private fun appPermissionsCheck() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }
    }

    /**
     * Works through a chain of checks and shows a different toast at the first one that fails. The
     * order is non-empty link, then link format, then connectivity. So a badly formed link shows
     * the valid_url message even when offline, and only a link that passes every check reaches
     * fetchVideoUrl.
     */
    private fun startVideoDownload() {
        Log.d(TAG," startVideoDownload")
        val etSearchUrl = etSearch.getText().toString().trim()
        // Only the first extracted link is used. When no link is found, it counts as an empty
        // link and the "enter URL" message is shown.
        val extractedLinks = PlatformConstants.pullLinks(etSearchUrl).ifEmpty { arrayListOf("") }

        if (extractedLinks.size > 0) {
            val postUrl = extractedLinks[0]
            if (postUrl.length > 0) {
                if (UrlValidator.isValidateRoposoUrl(postUrl.trim())) {
                    if (AppUtils.isConnectionAvailable(mContext)) {
                        fetchVideoUrl(postUrl)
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
    }

    /**
     * Shows the loader, then starts the fetch. Both callbacks hide the loader again. A success
     * with a null address just hides it, with no toast and no download.
     */
    private fun fetchVideoUrl(postUrl: String?) {
        Log.d(TAG," fetchVideoUrl: $postUrl")
        try {
            startingDialog.setVisibility(View.VISIBLE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val roposoFetchTask = RoposoFetchTask(
            mContext,
            object : RoposoFetchTask.RoposoCallback {
                override fun onVideoDetailsFetched(postVideoUrl: String?) {
                    Log.d(TAG,"onVideoDetailsFetched: $postVideoUrl")
                    if (postVideoUrl != null) {
                        downloadFoundVideo(postVideoUrl)
                    }
                    try {
                        startingDialog.setVisibility(View.GONE)
                    } catch (e: Exception) {
                    }
                }

                override fun onDetailsFetchingFailed(errorMessage: String?) {
                    Log.d(TAG,"onDetailsFetchingFailed: $errorMessage")
                    Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT).show()
                    try {
                        startingDialog.setVisibility(View.GONE)
                    } catch (e: Exception) {
                    }
                }
            }
        )
        // The task receives the link here, and its outcome comes back only through the callback
        // object above.
        roposoFetchTask.execute(postUrl)
    }

    /**
     * Builds a file name from the current time, then runs the enqueue off the calling thread.
     */
    private fun downloadFoundVideo(postVideoUrl: String?) {
        var fileName = ""
        // The pattern gives year, month, day, 24-hour, minute and second, so only two downloads
        // started in the same second get the same file name. For example, 14:05:09 on 3 June of a
        // year ending in 24 gives "24-06-03-14-05-09".
        val dateFormat: DateFormat = SimpleDateFormat("yy-MM-dd-HH-mm-ss")
        val date = Date()
        val currentDate: String = dateFormat.format(date)
        // For example, a download started at 14:05:09 gives "Download-Video-" + PLATFORM_ROPOSO +
        // "-24-06-03-14-05-09.mp4".
        fileName = "Download-Video-" + PlatformConstants.PLATFORM_ROPOSO + "-" + currentDate + ".mp4"
        Log.d(TAG," downloadFoundVideo started : $postVideoUrl")
        // The enqueue runs off the main thread, so every UI change in enqueueDownload goes
        // through runOnUiThread.
        Thread {
            try {
                enqueueDownload(postVideoUrl, fileName)
            } catch (e: Exception) {
                try {
                    startingDialog.setVisibility(View.GONE)
                } catch (ex: Exception) {
                }
                Log.d(TAG, " downloadFoundVideo failed 1 : ${e.message}")
                (mContext as Activity).runOnUiThread {
                    Toast.makeText(mContext, mContext.getString(R.string.canot_download_videosre), Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }



    /**
     * Runs on the thread started in downloadFoundVideo. It builds the request, enqueues it,
     * records the item, and then navigates.
     */
    private fun enqueueDownload(videoUrl: String?, videoName: String?) {
        Log.d(TAG," enqueueDownload :started $videoUrl")
        // The file in the public Downloads directory, where the request below writes.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), videoName.toString())
        val uri = Uri.parse(videoUrl)
        val request = DownloadManager.Request(uri)
        request.setTitle(videoName)
        request.setDescription("Your Video is downloading.")
        // Together with the next two calls, this lets the download run on Wi-Fi, on metered mobile
        // data and while roaming.
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setVisibleInDownloadsUi(true)
        request.allowScanningByMediaScanner()
        // Keeps the system notification visible while downloading and after the download finishes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // Only the name is taken from file. Its absolutePath is stored later as the item's
        // destination, so both point at the same file in Downloads.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file.name)

        val downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Writing the id here is what lets onDownloadComplete recognise this download when it
        // finishes.
        downloadId = downloadManager.enqueue(request)

        (mContext as Activity).runOnUiThread {
            Toast.makeText(mContext, mContext.getString(R.string.dow_is_started), Toast.LENGTH_SHORT).show()
        }

        // Connectivity is checked again after enqueueing. If it is now gone, the download stays
        // queued but is not added to the list, the field is not cleared, and there is no
        // navigation.
        if (AppUtils.isConnectionAvailable(mContext)) {
            val item = DownloadItem()
            item.setItemId(downloadId)
            item.setItemName(videoName)
            item.setItemDestinationUrl(file.absolutePath)
            item.setItemOriginUrl(videoUrl)
            // The list is held on the activity class rather than on this fragment, so the item
            // outlives this fragment's views.
            AppAllPlatformsActivity.list.add(item)
            (mContext as Activity).runOnUiThread {
                etSearch.setText("")
            }
            (mContext as AppAllPlatformsActivity).moveToProgressActivity()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Every other method reads mContext, so none of them may run before the fragment is
        // attached.
        mContext = context
    }


    /**
     * Binds the views, sets up the system services and the receiver, picks the visible layout, and
     * may start a download straight away.
     */
    private fun initViews(view: View) {
        cvDownload = view.findViewById(R.id.cvDownload)
        cvPaste = view.findViewById(R.id.cvPaste)
        layoutHome = view.findViewById(R.id.layoutHome)
        startingDialog = view.findViewById(R.id.mkloader)
        downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // A registration here is paired with the unregister in onDestroy.
        mContext.registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        clipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        internetLayout = view.findViewById(R.id.internetLayout)
        myAnimation = view.findViewById(R.id.myAnimation)
        etSearch = view.findViewById(R.id.etSearch)
        tvPaste = view.findViewById(R.id.tvPaste)
        myAnimation.loop(true)
        // Connectivity is read only once, when the view is created. The chosen layout does not
        // change if the network comes or goes later.
        if (!AppUtils.isConnectionAvailable(mContext)) {
            internetLayout.visibility = View.VISIBLE
            layoutHome.visibility = View.GONE
        } else {
            internetLayout.visibility = View.GONE
            layoutHome.visibility = View.VISIBLE
        }

        cvDownload.setOnClickListener(this)
        cvPaste.setOnClickListener(this)

        Log.d("CheckPasted:", "Roposo Pasted Url: "+ HomeFragment.pastedVideoUrl)

        // A link pasted on the home screen is downloaded right away when this tab is the current one
        if (HomeFragment.pastedVideoUrl!="None" && AppAllPlatformsActivity.currentPosition==6){
            // The pasted link is put into the field first, because startVideoDownload reads the
            // link from etSearch.
            etSearch.setText(HomeFragment.pastedVideoUrl)
            startVideoDownload()
        }
    }

    /**
     * Opens the installed app by its package name. Any exception thrown while launching shows the
     * app_isnt_Dev toast instead.
     */
    private fun openThisApplication() {
        try {
            val intent = mContext.packageManager.getLaunchIntentForPackage("com.roposo.android")
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(mContext, mContext.getString(R.string.app_isnt_Dev), Toast.LENGTH_LONG).show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1 and the first result are checked, so the download resumes when
        // READ_EXTERNAL_STORAGE was granted.
        if (requestCode == 1 && grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startVideoDownload()
        }
    }

    override fun onDestroy() {
        // Unregisters the receiver before super.onDestroy, while mContext is still the attached
        // context.
        mContext.unregisterReceiver(onDownloadComplete)
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cvDownload -> {
                // Both storage permissions must already be granted. Otherwise a request is made
                // and the download waits for the result.
                if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    startVideoDownload()
                } else {
                    appPermissionsCheck()
                }
            }
            R.id.cvPaste -> {
                try {
                    // clipboardManager is set in initViews, so a click arriving before then does
                    // nothing.
                    if (clipboardManager == null) {
                        return
                    }
                    // An empty clipboard gives no feedback. Text of length 0 shows the
                    // not_to_paste toast.
                    if (clipboardManager!!.hasText()) {
                        if (clipboardManager!!.text.length > 0) {
                            val pastedLink = clipboardManager!!.text
                            // A valid link is only placed in the field. The download starts once
                            // the user taps the download card.
                            if (UrlValidator.isValidateRoposoUrl(pastedLink.trim().toString())) {
                                etSearch.setText(pastedLink.toString())
                                Toast.makeText(mContext, mContext.getString(R.string.link_pasted), Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(mContext, "Not a valid Roposo Url.", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.not_to_paste), Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

}
