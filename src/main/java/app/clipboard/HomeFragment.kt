/*
 * Home screen fragment that turns a video link into a platform page, reached by pasting from the
 * clipboard, typing and pressing Download, or sharing text into the app. Each link is checked by
 * UrlValidator, then classified by a fixed chain of platform validators, and the matching platform
 * key is sent as the "Model" extra to AppAllPlatformsActivity. The companion field pastedVideoUrl
 * holds the current link, with "None" meaning no link. Paste, Download, the save switch, onResume
 * and the web client's error retry all read or write it. Two grids list private and public
 * platforms, two switches control the clipboard copy service and a pending-download check, and a
 * web view previews a pasted link.
 */
package app.clipboard

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.ClipboardManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.appcompat.app.AlertDialog

import com.facebook.shimmer.ShimmerFrameLayout
import com.rw.videowebview.VideoWebview
import com.suke.widget.SwitchButton
import com.tuyenmonkey.mkloader.MKLoader
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_activities.AppAllPlatformsActivity
import com.teldevo.hd.free.all.videodownloader.app_activities.AppFbPrivateLandingActivity
import com.teldevo.hd.free.all.videodownloader.app_activities.AppInstagramLandingActivity
import com.teldevo.hd.free.all.videodownloader.app_activities.AppLandingActivity
import com.teldevo.hd.free.all.videodownloader.app_activities.AppWhatsAppStatusesLandingActivity
import com.teldevo.hd.free.all.videodownloader.app_activities.AppWhatsappCleanerLandingActivity
import com.teldevo.hd.free.all.videodownloader.app_activities.BrowserActivity
import com.teldevo.hd.free.all.videodownloader.app_service.AppAutoCopyService

import cn.pedant.SweetAlert.SweetAlertDialog

import app.download.adapter.PlatformAdapter
import app.ads.AdLoader
import app.listeners.CategoryClickListener
import app.model.CategoryItem
import app.util2.AppUtils
import app.util2.LanguageHelper
import app.util2.PlatformCatalog
import app.util2.PlatformConstants
import app.util2.PreferencesHelper
import app.util2.UrlValidator

/**
 * The fragment is its own listener for both switches and for the three clickable views, and it
 * dispatches on the view id in onCheckedChanged and onClick.
 */
class HomeFragment : Fragment(), SwitchButton.OnCheckedChangeListener, View.OnClickListener {


    companion object {
        /**
         * Shared by every instance and readable from other classes, because it is a companion var.
         * The text "None" marks that no link is held, and every check compares against that exact
         * string rather than against null or empty.
         */
        var pastedVideoUrl = "None"
    }

    /**
     * getSystemService returns android.content.ClipboardManager, which extends this legacy
     * android.text type, so the cast succeeds and the plain text getter is available.
     */
    private var clipboardManager: ClipboardManager? = null

    private var isServiceRunning = false
    private lateinit var switchCopyService: SwitchButton
    private lateinit var switchSaveService: SwitchButton
    private lateinit var etSearch: EditText
    private lateinit var cvDownload: CardView
    private lateinit var cvPaste: CardView
    private lateinit var ivClear: ImageView
    private lateinit var webView: VideoWebview
    private lateinit var loaderWeb: MKLoader
    private lateinit var startingDialog: MKLoader
    private lateinit var recyclerViewPrivate: RecyclerView
    private lateinit var recyclerViewInnerPlatforms: RecyclerView
    private lateinit var tvAutoCopy2: TextView
    private lateinit var tvAutoSave2: TextView

    private lateinit var shimmerPlatforms: ShimmerFrameLayout
    private val TAG = "AppHomeFragment:"


    /**
     * Set in onAttach and read with !! throughout, so any use before attach throws. It is internal
     * so that OpenInstagramLoginListener can build its intent from it.
     */
    internal var mContext: Context? = null

    /**
     * Initializing Component
     *
     *
     */
    private fun initViews(v: View) {
        // Must run before the grid setup and every click handler, since they all use these
        // lateinit views. It also needs mContext for the clipboard lookup.
        loaderWeb = v.findViewById(R.id.loaderWeb)
        webView = v.findViewById(R.id.andExoPlayerView)
        // JavaScript, DOM storage and script-opened windows are enabled so that platform pages
        // shown in the preview can run their scripts.
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setPluginState(WebSettings.PluginState.ON)
        // The client toggles loaderWeb as pages start and finish, and it retries the pasted link
        // on certain main-frame errors.
        webView.setWebViewClient(PlatformWebViewClient())
        etSearch = v.findViewById(R.id.etSearch)
        ivClear = v.findViewById(R.id.ivClear)
        cvDownload = v.findViewById(R.id.cvDownload)
        cvPaste = v.findViewById(R.id.cvPaste)

        startingDialog = v.findViewById(R.id.mkloader)
        // Fetched once here and reused on every paste, so checkForPasteWithValidation only has to
        // guard against a null result.
        clipboardManager = mContext!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        shimmerPlatforms = v.findViewById(R.id.shimmerPlatforms)
        switchCopyService = v.findViewById(R.id.switchCopyService)
        switchSaveService = v.findViewById(R.id.switchSaveService)
        tvAutoSave2 = v.findViewById(R.id.tvAutoSave2)
        recyclerViewPrivate = v.findViewById(R.id.recyclerViewPrivate)
        recyclerViewInnerPlatforms = v.findViewById(R.id.recyclerViewInnerPlatforms)
        tvAutoCopy2 = v.findViewById(R.id.tvAutoCopy2)
        // Every switch and click event comes back to this fragment, so new clickable views need
        // both a listener here and a branch in onClick or onCheckedChanged.
        switchCopyService.setOnCheckedChangeListener(this)
        switchSaveService.setOnCheckedChangeListener(this)
        ivClear.setOnClickListener(this)
        cvDownload.setOnClickListener(this)
        cvPaste.setOnClickListener(this)

        // start the shimmer animation unless it is already running
        shimmerPlatforms.startShimmer()
    }

    /**
     * Lets Initialize rv
     *
     *
     */
    private fun initPrivatePlatformRv() {

        // Three-column grid of private-platform entries. Its clicks are routed by itemKey, and a
        // key with no matching branch does nothing.
        recyclerViewPrivate.layoutManager = GridLayoutManager(mContext, 3)
        val model = PlatformCatalog.fillPrivatePlatforms(mContext!!)
        val platformAdapter  = PlatformAdapter(mContext, model, object : CategoryClickListener {
            override fun onItemClicked(onClicked: CategoryItem?) {

                // The private Facebook entry opens through AdLoader, which receives the intent and
                // is handed the interstitial ad before the new activity. The browser entries below
                // call startActivity directly.
                if (onClicked!!.itemKey == PlatformConstants.PLATFORM_PRIVATE_FB) {
                    val intent = Intent(mContext, AppFbPrivateLandingActivity::class.java)
                    AdLoader.callForAdBeforeNewActivity(
                        mContext,
                        AdLoader.staticInterstitialAd,
                        intent
                    )
                } else if (onClicked.itemKey == PlatformConstants.PLATFORM_PRIVATE_INSTA) {
                    // For BrowserActivity the "Model" extra carries a start URL, whereas the other
                    // activities receive a platform key under the same extra name.
                    val intent = Intent(mContext!!, BrowserActivity::class.java)
                    intent.putExtra("Model", "https://www.instagram.com")
                    startActivity(intent)
                } else if (onClicked.itemKey == PlatformConstants.PLATFORM_PRIVATE_DAILYMOTION) {
                    val intent = Intent(mContext!!, BrowserActivity::class.java)
                    intent.putExtra("Model", "https://www.dailymotion.com")
                    startActivity(intent)
                } else if (onClicked.itemKey == PlatformConstants.PLATFORM_PRIVATE_VIMEO) {
                    val intent = Intent(mContext!!, BrowserActivity::class.java)
                    intent.putExtra("Model", "https://www.vimeo.com")
                    startActivity(intent)
                } else if (onClicked.itemKey == PlatformConstants.PLATFORM_INSTA_STORY) {
                    // The login flag in preferences decides the path. When it is set, the story
                    // landing opens through AdLoader. Otherwise a login prompt is shown.
                    val isInstaLoggedIn = PreferencesHelper.getPreferencesInstance(mContext).getBoolean(PreferencesHelper.APP_ISINSTALOGIN)
                    if (isInstaLoggedIn) {
                        val intent = Intent(mContext, AppInstagramLandingActivity::class.java)
                        AdLoader.callForAdBeforeNewActivity(
                            mContext,
                            AdLoader.staticInterstitialAd,
                            intent
                        )

                    } else {

                        // Non-cancelable prompt, so only one of its two buttons can close it. The
                        // positive button opens the login activity through
                        // OpenInstagramLoginListener, and the negative one only dismisses.
                        val builder = AlertDialog.Builder(mContext!!)
                        builder.setIcon(R.mipmap.ic_launcher)
                        builder.setTitle(mContext!!.getString(R.string.logingngng))
                        builder.setCancelable(false)

                        builder.setMessage(mContext!!.getString(R.string.logingngngss))
                        builder.setPositiveButton(mContext!!.getString(R.string.logingngngaaa), OpenInstagramLoginListener(this@HomeFragment))
                        builder.setNegativeButton(mContext!!.getString(R.string.sdfedfdlogingngng), DismissDialogListener())
                        builder.show()

                    }
                } else if (onClicked.itemKey == PlatformConstants.PLATFORM_PRIVATE_WHATSAPP) {

                    val intent = Intent(mContext, AppWhatsappCleanerLandingActivity::class.java)
                    AdLoader.callForAdBeforeNewActivity(
                        mContext,
                        AdLoader.staticInterstitialAd,
                        intent
                    )

                }
            }
        })
        recyclerViewPrivate.adapter = platformAdapter

    }

    /**
     * Lets Initialize rv
     *
     *
     */
    private fun initPublicPlatformRv() {

        // Grid for the public platforms, laid out three to a row like the private grid.
        recyclerViewInnerPlatforms.layoutManager = GridLayoutManager(mContext, 3)
        val model = PlatformCatalog.fillPublicPlatforms(mContext!!)
        val platformAdapter  = PlatformAdapter(mContext, model, object : CategoryClickListener {
            override fun onItemClicked(onClicked: CategoryItem?) {

                // Cleared before any platform opens, so a page opened from the grid sees no link
                // routed from a paste or a share.
                pastedVideoUrl = "None"

                // Both WhatsApp variants go to the statuses screen, and any other key goes to the
                // generic platform screen. In every case the key itself is passed on as "Model".
                when (onClicked!!.itemKey) {
                    PlatformConstants.PLATFORM_WHATSAPP -> {
                        val intent = Intent(mContext, AppWhatsAppStatusesLandingActivity::class.java)
                        intent.putExtra("Model", onClicked.itemKey)
                        startActivity(intent)
                    }
                    PlatformConstants.PLATFORM_WHATSAPP_BUSINESS-> {
                        val intent = Intent(mContext, AppWhatsAppStatusesLandingActivity::class.java)
                        intent.putExtra("Model", onClicked.itemKey)
                        startActivity(intent)
                    }
                    else -> {
                        val intent = Intent(mContext, AppAllPlatformsActivity::class.java)
                        intent.putExtra("Model", onClicked.itemKey)
                        startActivity(intent)
                    }
                }
            }
        })
        recyclerViewInnerPlatforms.adapter = platformAdapter

    }

    /**
     * Reached only when the save switch is turned on.
     */
    private fun checkForPendingDownloads() {

        // Only a link accepted by the paste button or routed by Download (or kept by onResume
        // from the main intent) reaches here; otherwise the user just gets a toast.
        if (pastedVideoUrl != "None") {
            etSearch.setText(pastedVideoUrl)
            startVideoDownload()
        } else {
            Toast.makeText(mContext!!, mContext!!.getString(R.string.nopepe), Toast.LENGTH_SHORT).show()
        }

    }

    private fun initInterstitialAd() {

        AdLoader.loadAppAdFullScreenAd(mContext!!)
    }

    /**
     * On create view to view will inflate
     *
     *
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Runs before the layout is inflated. It depends on onAttach having set mContext, which
        // the fragment lifecycle does before onCreateView.
        LanguageHelper.setDefaultLanguage(mContext!!)

        val view = inflater.inflate(R.layout.fragment_app_home, container, false)

        // initViews has to come first, because the two grid setups and every later handler use the
        // views it assigns.
        initViews(view)
        initPrivatePlatformRv()
        initPublicPlatformRv()
        initInterstitialAd()

        return view
    }

    private fun checkForSpecificPlatformForPasted(url: String) {

        // Fallback value. If none of the validators below accepts the URL, the link is still
        // routed as a Facebook link.
        var model = PlatformConstants.PLATFORM_FACEBOOK

        // First match wins, so the order matters. For example, a link accepted by both the TikTok
        // and the Instagram validators is routed as TikTok, because TikTok is tested earlier.
        if (UrlValidator.isValidateFbUrl(url)) {
            model = PlatformConstants.PLATFORM_FACEBOOK
        } else if (UrlValidator.isValidateSnackUrl(url)) {
            model = PlatformConstants.PLATFORM_SNACK
        } else if (UrlValidator.isValidateTikTokUrl(url)) {
            model = PlatformConstants.PLATFORM_TIKTOK
        } else if (UrlValidator.isValidateInstagramUrl(url)) {
            model = PlatformConstants.PLATFORM_INSTAGRAM
        } else if (UrlValidator.isValidateVimeoUrl(url)) {
            model = PlatformConstants.PLATFORM_VIMEO
        } else if (UrlValidator.isValidateTwitterUrl(url)) {
            model = PlatformConstants.PLATFORM_TWITTER
        } else if (UrlValidator.isValidateDailyMotionUrl(url)) {
            model = PlatformConstants.PLATFORM_DAILY_MOTION
        } else if (UrlValidator.isValidateLikeeUrl(url)) {
            model = PlatformConstants.PLATFORM_LIKEE
        } else if (UrlValidator.isValidateChingariUrl(url)) {
            model = PlatformConstants.PLATFORM_CHINGARI
        } else if (UrlValidator.isValidateJoshUrl(url)) {
            model = PlatformConstants.PLATFORM_JOSH
        } else if (UrlValidator.isValidateRoposoUrl(url)) {
            model = PlatformConstants.PLATFORM_ROPOSO
        } else if (UrlValidator.isValidateShareChatUrl(url)) {
            model = PlatformConstants.PLATFORM_SHARE_CHAT
        } else if (UrlValidator.isValidateMitronUrl(url)) {
            model = PlatformConstants.PLATFORM_MITRON
        } else if (UrlValidator.isValidateMojUrl(url)) {
            model = PlatformConstants.PLATFORM_MOJ
        } else if (UrlValidator.isValidateMxTakaTakUrl(url)) {
            model = PlatformConstants.PLATFORM_TAKTAK
        } else if (UrlValidator.isValidateIMDbUrl(url)) {
            model = PlatformConstants.PLATFORM_IMDB
        }

        // The field and the preview are cleared before leaving, so returning to this screen shows
        // neither the old text nor the old page.
        etSearch.setText("")

        try {
            // Any exception from blanking the preview is swallowed, so hiding it and routing the
            // link still happen.
            webView.videoWebView.loadUrl("")
        } catch (ignored: Exception) {
        }

        webView.visibility = View.GONE

        // The platform page reads the routed link from here.
        pastedVideoUrl = url
        val intent = Intent(mContext, AppAllPlatformsActivity::class.java)
        intent.putExtra("Model", model)
        AdLoader.callForAdBeforeNewActivity(
            mContext,
            AdLoader.staticInterstitialAd,
            intent
        )
    }

    /**
     * Lets Paste
     *
     *
     */
    private fun checkForPasteWithValidation() {

        // Outcomes: a null manager or null clipboard text does nothing, empty text shows a toast,
        // unsupported text shows a toast, and a supported link is stored and previewed. Any
        // exception is only printed.
        try {
            if (clipboardManager != null && clipboardManager!!.text != null) {
                if (clipboardManager!!.text.isNotEmpty()) {

                    val urlOfVideo = clipboardManager!!.text
                    // Validation uses the trimmed text, so a link copied with surrounding spaces
                    // or newlines is still accepted.
                    if (UrlValidator.isValidateLinkForAllPlatforms(urlOfVideo.toString().trim())) {

                        loaderWeb.visibility = View.VISIBLE
                        etSearch.setText(urlOfVideo.toString())
                        // The field shows the text as copied, while the shared link is stored
                        // trimmed. That trimmed value is the one the preview loads and the web
                        // client compares.
                        pastedVideoUrl = urlOfVideo.toString().trim()
                        Toast.makeText(mContext!!, mContext!!.getString(R.string.link_pasted), Toast.LENGTH_SHORT).show()

                        webView.visibility = View.VISIBLE
                        // The preview goes through the webView property, whereas the clearing
                        // paths blank videoWebView.
                        webView.webView.loadUrl(pastedVideoUrl)

                    } else {
                        Toast.makeText(
                            mContext!!,
                            mContext!!.getString(R.string.video_url_not_supported),
                            Toast.LENGTH_SHORT
                        ).show()

                    }
                } else {
                    Toast.makeText(mContext!!, mContext!!.getString(R.string.not_to_paste), Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Lets Permission check
     *
     *
     */
    private fun appPermissionsCheck() {

        // Both storage permissions must be granted to skip the request. If either is missing, both
        // are requested together.
        if (ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return
            }
        }
        // Request code 1 is the value onRequestPermissionsResult checks before retrying the
        // download.
        requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1)
    }

    private fun startVideoDownload() {

        // Works from the field text, whether typed, pasted or filled by checkForPendingDownloads.
        // Empty text after trimming shows a toast instead.
        val searchText = etSearch.text.toString().trim()


        Log.d(TAG, " startVideoDownload T: $searchText")


        if (searchText.isNotEmpty()) {

            val urlList = PlatformConstants.pullLinks(searchText)

            // When no link can be pulled from non-empty text, the method ends without any message.
            if (urlList.size > 0) {

                val urlOfVideo = urlList[0]

                Log.d(TAG, " startVideoDownload F: $urlOfVideo")


                // The connection is checked only after the link is validated, so an unsupported
                // link gets the unsupported toast even while offline.
                if (UrlValidator.isValidateLinkForAllPlatforms(urlOfVideo.trim())) {
                    if (AppUtils.isConnectionAvailable(mContext!!)) {
                        checkForSpecificPlatformForPasted(urlOfVideo)
                    } else {
                        Toast.makeText(mContext!!, mContext!!.getString(R.string.opyououyjisdrrhd), Toast.LENGTH_SHORT).show()
                    }

                } else {

                    Toast.makeText(mContext!!, mContext!!.getString(R.string.video_url_not_supported), Toast.LENGTH_SHORT).show()
                }

            }

        } else {
            Toast.makeText(mContext!!, mContext!!.getString(R.string.saskkikikki), Toast.LENGTH_SHORT).show()
        }


    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result, the read permission, is examined. A grant retries the download
        // with whatever text the field holds at that moment.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startVideoDownload()
        }
    }

    override fun onClick(v: View?) {

        // ivClear empties the field and hides the preview. cvDownload starts the download only
        // when both storage permissions are already granted and otherwise requests them. cvPaste
        // reads the clipboard.
        when (v?.id) {

            R.id.ivClear -> {
                etSearch.setText("")
                try {
                    webView.videoWebView.loadUrl("")
                } catch (ignored: Exception) {
                }

                webView.visibility = View.GONE
            }

            R.id.cvDownload -> {
                // Repeats the check in appPermissionsCheck so that the download can start at once.
                // When permission is missing, the download resumes from onRequestPermissionsResult
                // instead.
                if (ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        startVideoDownload()
                        return
                    }
                }
                appPermissionsCheck()
            }

            R.id.cvPaste -> {
                checkForPasteWithValidation()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Log.d(TAG, "onAttach: AppHomeFragment")
        // The context is kept for the fragment's lifetime, and every !! use elsewhere relies on
        // this assignment happening first.
        mContext = context
    }

    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {

        when (view?.id) {

            R.id.switchCopyService -> {

                // Turning the switch on starts the service, or on Android 10 and later shows the
                // notice dialog. The label is then set to its on-state text, and the dialog's
                // button resets the switch and the label afterwards.
                if (isChecked) {
                    startCopyService()
                    isServiceRunning = isChecked
                    switchCopyService.setChecked(isChecked)
                    tvAutoCopy2.text = mContext!!.getString(R.string.tututututu_off)
                } else {
                    stopCopyService()
                    isServiceRunning = isChecked
                    switchCopyService.setChecked(isChecked)
                    tvAutoCopy2.text = mContext!!.getString(R.string.tututututu)
                }
            }

            // Turning the save switch on immediately routes a held link, or shows a toast when
            // pastedVideoUrl is "None". Turning it off only changes the label.
            R.id.switchSaveService -> {
                if (isChecked) {
                    switchSaveService.setChecked(isChecked)
                    tvAutoSave2.text = mContext!!.getString(R.string.save_off)
                    checkForPendingDownloads()
                } else {
                    switchSaveService.setChecked(isChecked)
                    tvAutoSave2.text = mContext!!.getString(R.string.save)
                }
            }
        }

    }

    override fun onPause() {
        // Clears the field and the preview on every pause, so a half-entered link is not kept when
        // the user leaves and comes back.
        etSearch.setText("")

        try {
            webView.videoWebView.loadUrl("")
        } catch (ignored: Exception) {
        }

        webView.visibility = View.GONE

        super.onPause()
    }

    private fun startCopyService() {

        try {

            val intent = Intent(mContext, AppAutoCopyService::class.java)
            // From Android 10 (Q) on, no service is started and only the notice dialog is shown.
            // Any exception during start is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                val dialog = SweetAlertDialog(mContext, -1)
                dialog.setTitleText(mContext!!.getString(R.string.edwere))
                dialog.setContentText(mContext!!.getString(R.string.autototot))
                dialog.setConfirmText(mContext!!.getString(R.string.gotitiit))
                dialog.setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                    override fun onClick(clickedDialog: SweetAlertDialog?) {
                        clickedDialog?.cancel()
                        isServiceRunning = false
                        switchCopyService.setChecked(false)
                        tvAutoCopy2.text = mContext!!.getString(R.string.tututututu)

                    }

                })
                // The dialog is shown without a cancel button, so its button is the way to close it
                // and reset the switch.
                dialog.showCancelButton(false)
                dialog.show()
            } else {
                // From Android 8 (O) the service is started as a foreground service, which the
                // platform requires for starts from the background. Older versions use a plain
                // startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext!!.startForegroundService(intent)
                } else {
                    mContext!!.startService(intent)
                }
            }

        } catch (ignored: Exception) {
        }


    }

    private fun stopCopyService() {

        try {
            // Stopping a service that is not running is harmless, and any exception here is
            // swallowed.
            val intent = Intent(mContext, AppAutoCopyService::class.java)
            mContext!!.stopService(intent)
        } catch (ignored: Exception) {
        }


    }

    override fun onResume() {
        super.onResume()

        Log.d(TAG, "onResume: AppHomeFragment")

        // The held link survives a resume only when AppLandingActivity reports that it came from
        // the main intent. Otherwise it is reset to "None".
        if (!AppLandingActivity.isFromMainIntent) {
            pastedVideoUrl = "None"
        }

        // The save switch always comes back off, so checkForPendingDownloads runs only after a
        // fresh toggle.
        switchSaveService.setChecked(false)
    }


    /**
     * Called from outside the fragment for shared text, by way of handleReceivedText. It uses the
     * same validator chain and Facebook fallback as the paste path.
     */
    fun checkForSpecificPlatformTextIntent(videoUrl: String) {
        Log.d(TAG, "checkForSpecificPlatformTextIntent: $videoUrl")

        var model = PlatformConstants.PLATFORM_FACEBOOK

        if (UrlValidator.isValidateFbUrl(videoUrl)) {
            model = PlatformConstants.PLATFORM_FACEBOOK
        } else if (UrlValidator.isValidateSnackUrl(videoUrl)) {
            model = PlatformConstants.PLATFORM_SNACK
        } else if (UrlValidator.isValidateTikTokUrl(videoUrl)) {
            model = PlatformConstants.PLATFORM_TIKTOK
        } else if (UrlValidator.isValidateInstagramUrl(videoUrl)) {
            model = PlatformConstants.PLATFORM_INSTAGRAM
        } else if (UrlValidator.isValidateVimeoUrl(videoUrl)) {
            model = PlatformConstants.PLATFORM_VIMEO
        } else if (UrlValidator.isValidateTwitterUrl(videoUrl)) {
            model = PlatformConstants.PLATFORM_TWITTER
        } else if (UrlValidator.isValidateDailyMotionUrl(videoUrl)) {
            model = PlatformConstants.PLATFORM_DAILY_MOTION
        } else if (UrlValidator.isValidateLikeeUrl(videoUrl)) {
            model = PlatformConstants.PLATFORM_LIKEE
        } else if (UrlValidator.isValidateChingariUrl(videoUrl)) {
            model = PlatformConstants.PLATFORM_CHINGARI
        } else if (UrlValidator.isValidateJoshUrl(videoUrl)) {
            model = PlatformConstants.PLATFORM_JOSH
        } else if (UrlValidator.isValidateRoposoUrl(videoUrl)) {
            model = PlatformConstants.PLATFORM_ROPOSO
        } else if (UrlValidator.isValidateShareChatUrl(videoUrl)) {
            model = PlatformConstants.PLATFORM_SHARE_CHAT
        } else if (UrlValidator.isValidateMitronUrl(videoUrl)) {
            model = PlatformConstants.PLATFORM_MITRON
        } else if (UrlValidator.isValidateMojUrl(videoUrl)) {
            model = PlatformConstants.PLATFORM_MOJ
        } else if (UrlValidator.isValidateMxTakaTakUrl(videoUrl)) {
            model = PlatformConstants.PLATFORM_TAKTAK
        } else if (UrlValidator.isValidateIMDbUrl(videoUrl)) {
            model = PlatformConstants.PLATFORM_IMDB
        }

        etSearch.setText("")

        try {
            webView.videoWebView.loadUrl("")
        } catch (ignored: Exception) {
        }

        webView.visibility = View.GONE


        Log.d(TAG, "checkForSpecificPlatformTextIntent: Going")

        // Unlike the paste path, it neither stores the link in pastedVideoUrl nor goes through
        // AdLoader, and the platform activity is started directly.
        val intent = Intent(mContext, AppAllPlatformsActivity::class.java)
        intent.putExtra("Model", model)
        startActivity(intent)

    }

    fun handleReceivedText(intent: Intent) {
        // Reads the shared text from the intent's EXTRA_TEXT, and a missing or empty value is
        // ignored without any message.
        val textOfSharedLink = intent.getStringExtra(Intent.EXTRA_TEXT)

        if (textOfSharedLink != null && textOfSharedLink.isNotEmpty()) {
            Log.d(TAG, "handleReceivedText: $textOfSharedLink")

            // Validation uses the trimmed text, but the untrimmed text is what gets classified.
            if (UrlValidator.isValidateLinkForAllPlatforms(textOfSharedLink.trim())) {

                if (AppUtils.isConnectionAvailable(mContext!!)) {
                    // Handler() with no argument binds to the current thread's Looper, so the
                    // routing runs on that thread after a 100 ms delay.
                    Handler().postDelayed({
                        checkForSpecificPlatformTextIntent(textOfSharedLink)
                    }, 100)
                } else {
                    Toast.makeText(mContext!!, mContext!!.getString(R.string.ououosrtnsdhd), Toast.LENGTH_SHORT).show()
                }

            } else {

                Toast.makeText(mContext!!, mContext!!.getString(R.string.video_url_not_supported), Toast.LENGTH_SHORT).show()
            }

        }

    }

    /**
     * Inner class, so it can reach loaderWeb, webView and pastedVideoUrl on the enclosing
     * fragment.
     */
    inner class PlatformWebViewClient: WebViewClient() {


        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.d("WebLog:", "onPageFinished: ")
            // Hides the loader shown by onPageStarted or by the paste handler.
            loaderWeb.visibility = View.GONE

        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Log.d("WebLog:", "onPageStarted: ")
            loaderWeb.visibility = View.VISIBLE
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // The overload that takes WebResourceError is only called on Android 6 (M) and later,
            // which is where errorCode is available, so older versions log and retry nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d("WebLog:", "onReceivedError: " + error!!.errorCode)
                if ((error.errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME || error.errorCode == WebViewClient.ERROR_UNKNOWN)
                    && request!!.isForMainFrame && request.url.toString() != pastedVideoUrl && pastedVideoUrl != "None") {
                    // When the page itself (not one of its parts) fails with an unsupported-scheme or
                    // unknown error, the pasted link is loaded again; not when the pasted link is what
                    // failed, nor when no link is pasted ("None").
                    webView.webView.loadUrl(pastedVideoUrl)
                }
            }
        }

    }

}
