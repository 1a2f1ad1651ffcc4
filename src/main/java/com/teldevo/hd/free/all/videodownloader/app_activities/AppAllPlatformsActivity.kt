/*
 * Hosts a tabbed pager with one download fragment for each supported platform and opens it on the
 * platform named by the launching intent. onCreate runs in a fixed order: it builds the fragment
 * list, gives that list to the pager adapter, and then selects a page, so the adapter is in place
 * before currentItem is set. It then loads a banner and a full-screen ad. The companion object
 * shares the selected page index and a list of download items; onResume reads that list to show or
 * hide the downloading icon and its count badge.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.resource.ids.ResourceIds
import app.ads.AdLoader
import app.dailymotion.ui.AppDailyMotionFragment
import app.dailymotion.ui.AppImdbFragment
import app.dailymotion.ui.AppInstaFragment
import app.dailymotion.ui.AppRoposoFragment
import app.dailymotion.ui.AppSnackFragment
import app.dailymotion.ui.ChingariFragment
import app.dailymotion.ui.FacebookDownloadFragment
import app.dailymotion.ui.JoshFragment
import app.dailymotion.ui.LikeeFragment
import app.dailymotion.ui.MitronFragment
import app.dailymotion.ui.MojDownloadFragment
import app.dailymotion.ui.ShareChatDownloadFragment
import app.dailymotion.ui.TakaTakDownloadFragment
import app.dailymotion.ui.TiktokDownloadFragment
import app.dailymotion.ui.TwitterFragment
import app.dailymotion.ui.VimeoFragment
import app.model.DownloadItem
import app.ui.adapters.PlatformPagerAdapter
import app.util2.LanguageHelper
import app.util2.PlatformConstants
import com.dueeeke.tablayout.SlidingTabLayout
import com.nex3z.notificationbadge.NotificationBadge
import com.teldevo.hd.free.all.videodownloader.R

class AppAllPlatformsActivity: AppCompatActivity() {

    /**
     * Each platform fragment is created in initFragmentsList and is used only to fill
     * listFragments in a fixed order.
     */
    private lateinit var appFacebookFragment: FacebookDownloadFragment
    private lateinit var appInstagramFragment: AppInstaFragment
    private lateinit var appSnackFragment: AppSnackFragment
    private lateinit var appTwitterFragment: TwitterFragment
    private lateinit var appLikeeFragment: LikeeFragment
    private lateinit var appSharechatFragment: ShareChatDownloadFragment
    private lateinit var appRoposoFragment: AppRoposoFragment
    private lateinit var appTiktokFragment: TiktokDownloadFragment
    private lateinit var appDailyMotionFragment: AppDailyMotionFragment
    private lateinit var appVimeoFragment: VimeoFragment
    private lateinit var appTaktakFragment: TakaTakDownloadFragment
    private lateinit var appJoshFragment: JoshFragment
    private lateinit var appMojFragment: MojDownloadFragment
    private lateinit var appChingariFragment: ChingariFragment
    private lateinit var appMitronFragment: MitronFragment
    private lateinit var appImdbFragment: AppImdbFragment

    /**
     * The order of this list sets the page indices, and checkPlatformAndSetPager depends on them;
     * inserting or reordering fragments shifts every mapped index.
     */
    private var listFragments = ArrayList<Fragment>()

    private val TAG: String = "PlatformLogger:"

    /**
     * Companion state lives as long as the process, so every instance of this activity and any
     * code that reads or writes these fields share one value.
     */
    companion object {
        /**
         * The page listener in initViews updates this whenever a page is selected, and
         * checkPlatformAndSetPager resets it to 0 when the activity is created.
         */
        var currentPosition: Int = 0
        /**
         * Only its size is read here, to decide whether the downloading icon and badge are visible
         * and which number the badge shows.
         */
        var list: ArrayList<DownloadItem> = ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageHelper.setDefaultLanguage(this)
        setContentView(R.layout.activity_app_all_platforms)

        // initFragmentsList must run before initViews, because the adapter is built from
        // listFragments at that point.
        initFragmentsList()
        initViews()
        checkPlatformAndSetPager()
        initBannerAds()
        initInterstitialAd()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the badge also updates after returning from another
        // screen, such as the progress activity.
        checkForOngoingDownloads()
    }

    /**
     * Shows the badge with the item count when the shared list holds anything, so three items make
     * it show 3. It hides both views otherwise. Any exception is logged and the views are left as
     * they were.
     */
    private fun checkForOngoingDownloads() {
        try {
            if (list.size > 0) {
                findViewById<ImageView>(ResourceIds.ivDownloading).visibility = View.VISIBLE
                findViewById<NotificationBadge>(ResourceIds.notificationBadge).visibility = View.VISIBLE

                findViewById<NotificationBadge>(ResourceIds.notificationBadge).setNumber(list.size)
            } else {
                // INVISIBLE hides the views but keeps their layout space, so the toolbar layout
                // does not shift when downloads appear.
                findViewById<ImageView>(ResourceIds.ivDownloading).visibility = View.INVISIBLE
                findViewById<NotificationBadge>(ResourceIds.notificationBadge).visibility = View.INVISIBLE
            }
        } catch (e: Exception) {
            Log.e(TAG, " E: " + e.message)
        }
    }

    /**
     * Turns the intent's "Model" extra into a pager index that matches the order of listFragments.
     * For example, PLATFORM_VIMEO selects index 9, which is VimeoFragment. A missing extra or an
     * unknown value falls through to else and selects page 0.
     */
    private fun checkPlatformAndSetPager() {
        val platform: String? = intent.getStringExtra("Model")
        // Resets the shared index before the page is chosen. If the pager item then changes, the
        // page-change listener stores the new index.
        currentPosition = 0
        when (platform) {
            PlatformConstants.PLATFORM_FACEBOOK -> {
                findViewById<ViewPager>(ResourceIds.viewPager).currentItem = 0
            }
            PlatformConstants.PLATFORM_INSTAGRAM -> {
                findViewById<ViewPager>(ResourceIds.viewPager).currentItem = 1
            }
            PlatformConstants.PLATFORM_SNACK -> {
                findViewById<ViewPager>(ResourceIds.viewPager).currentItem = 2
            }
            PlatformConstants.PLATFORM_TWITTER -> {
                findViewById<ViewPager>(ResourceIds.viewPager).currentItem = 3
            }
            PlatformConstants.PLATFORM_LIKEE -> {
                findViewById<ViewPager>(ResourceIds.viewPager).currentItem = 4
            }
            PlatformConstants.PLATFORM_SHARE_CHAT -> {
                findViewById<ViewPager>(ResourceIds.viewPager).currentItem = 5
            }
            PlatformConstants.PLATFORM_ROPOSO -> {
                findViewById<ViewPager>(ResourceIds.viewPager).currentItem = 6
            }
            PlatformConstants.PLATFORM_TIKTOK -> {
                findViewById<ViewPager>(ResourceIds.viewPager).currentItem = 7
            }
            PlatformConstants.PLATFORM_DAILY_MOTION -> {
                // For this platform only, the tab strip is also moved explicitly to tab 8, with
                // smooth scrolling, before the pager item is set.
                findViewById<SlidingTabLayout>(ResourceIds.tabLayout2).setCurrentTab(8, true)
                findViewById<ViewPager>(ResourceIds.viewPager).currentItem = 8
            }
            PlatformConstants.PLATFORM_VIMEO -> {
                findViewById<ViewPager>(ResourceIds.viewPager).currentItem = 9
            }
            PlatformConstants.PLATFORM_TAKTAK -> {
                findViewById<ViewPager>(ResourceIds.viewPager).currentItem = 10
            }
            PlatformConstants.PLATFORM_JOSH -> {
                findViewById<ViewPager>(ResourceIds.viewPager).currentItem = 11
            }
            PlatformConstants.PLATFORM_MOJ -> {
                findViewById<ViewPager>(ResourceIds.viewPager).currentItem = 12
            }
            PlatformConstants.PLATFORM_CHINGARI -> {
                findViewById<ViewPager>(ResourceIds.viewPager).currentItem = 13
            }
            PlatformConstants.PLATFORM_MITRON -> {
                findViewById<ViewPager>(ResourceIds.viewPager).currentItem = 14
            }
            PlatformConstants.PLATFORM_IMDB -> {
                findViewById<ViewPager>(ResourceIds.viewPager).currentItem = 15
            }
            else -> {
                findViewById<ViewPager>(ResourceIds.viewPager).currentItem = 0
            }
        }
    }

    /**
     * Loads a banner ad into the layout's bannerContainer.
     */
    private fun initBannerAds(){
        AdLoader.loadAppAdMobBanner(this, findViewById<LinearLayout>(R.id.bannerContainer))
    }

    /**
     * Creates a fresh instance of every fragment on each onCreate and appends each one to
     * listFragments. The order of these add calls is what gives each page its index.
     */
    private fun initFragmentsList() {
        appFacebookFragment = FacebookDownloadFragment()
        appInstagramFragment = AppInstaFragment()
        appSnackFragment = AppSnackFragment()
        appTwitterFragment = TwitterFragment()
        appLikeeFragment = LikeeFragment()
        appSharechatFragment = ShareChatDownloadFragment()
        appRoposoFragment = AppRoposoFragment()
        appTiktokFragment = TiktokDownloadFragment()
        appDailyMotionFragment = AppDailyMotionFragment()
        appVimeoFragment = VimeoFragment()
        appTaktakFragment = TakaTakDownloadFragment()
        appJoshFragment = JoshFragment()
        appMojFragment = MojDownloadFragment()
        appChingariFragment = ChingariFragment()
        appMitronFragment = MitronFragment()
        appImdbFragment = AppImdbFragment()
        try {
            listFragments.apply {
                add(appFacebookFragment)
                add(appInstagramFragment)
                add(appSnackFragment)
                add(appTwitterFragment)
                add(appLikeeFragment)
                add(appSharechatFragment)
                add(appRoposoFragment)
                add(appTiktokFragment)
                add(appDailyMotionFragment)
                add(appVimeoFragment)
                add(appTaktakFragment)
                add(appJoshFragment)
                add(appMojFragment)
                add(appChingariFragment)
                add(appMitronFragment)
                add(appImdbFragment)
            }

        } catch (e: Exception) {

        }
    }

    /**
     * Asks the ad loader to load a full-screen ad for this activity as soon as the activity is
     * created.
     */
    private fun  initInterstitialAd(){
        AdLoader.loadAppAdFullScreenAd(this)
    }

    /**
     * Wires the back and downloading icons, attaches the adapter to the pager, binds the tab strip
     * to the pager, and tracks page changes.
     */
    private fun initViews() {
        findViewById<ImageView>(ResourceIds.ivBack).setOnClickListener {onBackPressed()}
        findViewById<ImageView>(ResourceIds.ivDownloading).setOnClickListener {moveToProgressActivity()}

        // create adapter to show data in viewpager ( slider )
        val pagerAdapter = PlatformPagerAdapter(supportFragmentManager, listFragments)

        // With an offscreen limit of 1, the pager keeps one page on each side of the current page
        // alive, and pages farther away are torn down.
        findViewById<ViewPager>(ResourceIds.viewPager).setOffscreenPageLimit(1)
        findViewById<ViewPager>(ResourceIds.viewPager).adapter = pagerAdapter
        // The tab strip is bound after the adapter is set, so it can read the pager's pages when
        // it builds its tabs.
        findViewById<SlidingTabLayout>(ResourceIds.tabLayout2).setViewPager(findViewById<ViewPager>(ResourceIds.viewPager))

        findViewById<ViewPager>(ResourceIds.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Records the newly selected index in the shared companion field so code outside this
            // listener can read which platform page is showing.
            override fun onPageSelected(position: Int) {
                currentPosition = position
                Log.d(TAG, "onPageSelected: Position Changed: $currentPosition")
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
    }
     /**
      * Opens the download progress screen. It is public and is also the click handler for the
      * downloading icon.
      */
     fun moveToProgressActivity(){
        startActivity(Intent(this, AppDownloadProgressActivity::class.java))
    }
}
