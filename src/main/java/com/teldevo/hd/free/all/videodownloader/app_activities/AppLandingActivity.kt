/*
 * Runs the app's main screen: a navigation drawer, three fragments in a swipeable ViewPager with a
 * sliding tab strip, banner and full-screen ads, and handling of plain-text links shared into the
 * app. onCreate applies the language setting and inflates the layout. initViews then builds the
 * fragments, wires the drawer, pager and tabs, and schedules checkForExternalLinks one second
 * later. A shared text/plain intent passes through handleReceivedText and then
 * checkForSpecificPlatformTextIntent. That step stores the chosen URL in
 * HomeFragment.pastedVideoUrl and hands an AppAllPlatformsActivity intent to AdLoader. The static
 * isFromMainIntent flag is set just before that launch and cleared in onResume.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.dueeeke.tablayout.SlidingTabLayout
import com.google.android.material.navigation.NavigationView
import com.infideap.drawerbehavior.AdvanceDrawerLayout
import com.teldevo.hd.free.all.videodownloader.R
import app.resource.ids.ResourceIds
import app.ads.AdLoader
import app.clipboard.HomeFragment
import app.clipboard.MainGalleryFragment
import app.clipboard.SavedStatusesFragment
import app.ui.adapters.HomeGalleryPagerAdapter
import app.util2.AppUtils
import app.util2.LanguageHelper
import app.util2.PlatformConstants
import app.util2.UrlValidator
import cn.pedant.SweetAlert.SweetAlertDialog
import java.util.ArrayList
import java.util.regex.Pattern

/**
 * Also listens for drawer menu selections; initViews registers it on the NavigationView.
 */
class AppLandingActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    private lateinit var navigationView: NavigationView
    private lateinit var drawerLayout: AdvanceDrawerLayout
    private lateinit var appHomeFragment: HomeFragment
    /**
     * Nullable, but initViews assigns it before the pager adapter is built, so the !! there holds
     * as long as that order stays.
     */
    private var appSavedStatFragment: SavedStatusesFragment? = null
    private lateinit var appGalleryFragment: MainGalleryFragment
    private val TAG = "AppLandingLog:"

    /**
     * Reads the intent that started this activity. It acts only on ACTION_SEND whose MIME type is
     * exactly "text/plain". A normal launcher start or any other action does nothing here.
     */
    private fun checkForExternalLinks() {
        val receivedIntent = intent
        val receivedAction = receivedIntent.action
        val receivedType = receivedIntent.type
        Log.d(TAG, "Action: $receivedAction")

        if (receivedAction == Intent.ACTION_SEND) {

            if (receivedType != null) {
                if (receivedType == "text/plain") {
                    Log.d(TAG, "Type: text/plain")
                    handleReceivedText(receivedIntent)
                }
            }
        }
    }


    /**
     * Runs the URL validators in a fixed order, and the first match decides the platform. For
     * Facebook, TikTok, Instagram, Vimeo, Twitter and DailyMotion, the whole shared text becomes
     * HomeFragment.pastedVideoUrl. For the other platforms only the first link found by pullLinks
     * is kept. If pullLinks finds nothing, pastedVideoUrl keeps its previous value. Any exception
     * is swallowed, and then no activity is started.
     */
    private fun checkForSpecificPlatformTextIntent(text: String) {
        try {

            // Used when no validator matches, so the launch below still happens with the Facebook
            // id.
            var platformId = PlatformConstants.PLATFORM_FACEBOOK


            if (UrlValidator.isValidateFbUrl(text)) {
                platformId = PlatformConstants.PLATFORM_FACEBOOK
                HomeFragment.pastedVideoUrl = text
            } else if (UrlValidator.isValidateSnackUrl(text)) {
                platformId = PlatformConstants.PLATFORM_SNACK
                val links = pullLinks(text)
                if (links.size > 0) {
                    HomeFragment.pastedVideoUrl = links[0]
                }
            } else if (UrlValidator.isValidateTikTokUrl(text)) {
                platformId = PlatformConstants.PLATFORM_TIKTOK
                HomeFragment.pastedVideoUrl = text
            } else if (UrlValidator.isValidateInstagramUrl(text)) {
                platformId = PlatformConstants.PLATFORM_INSTAGRAM
                HomeFragment.pastedVideoUrl = text
            } else if (UrlValidator.isValidateVimeoUrl(text)) {
                platformId = PlatformConstants.PLATFORM_VIMEO
                HomeFragment.pastedVideoUrl = text
            } else if (UrlValidator.isValidateTwitterUrl(text)) {
                platformId = PlatformConstants.PLATFORM_TWITTER
                HomeFragment.pastedVideoUrl = text
            } else if (UrlValidator.isValidateDailyMotionUrl(text)) {
                platformId = PlatformConstants.PLATFORM_DAILY_MOTION
                HomeFragment.pastedVideoUrl = text
            } else if (UrlValidator.isValidateLikeeUrl(text)) {
                platformId = PlatformConstants.PLATFORM_LIKEE
                val links = pullLinks(text)
                if (links.size > 0) {
                    HomeFragment.pastedVideoUrl = links[0]
                }
            } else if (UrlValidator.isValidateChingariUrl(text)) {
                platformId = PlatformConstants.PLATFORM_CHINGARI
                val links = pullLinks(text)
                if (links.size > 0) {
                    HomeFragment.pastedVideoUrl = links[0]
                }
            } else if (UrlValidator.isValidateJoshUrl(text)) {
                platformId = PlatformConstants.PLATFORM_JOSH
                val links = pullLinks(text)
                if (links.size > 0) {
                    HomeFragment.pastedVideoUrl = links[0]
                }
            } else if (UrlValidator.isValidateRoposoUrl(text)) {
                platformId = PlatformConstants.PLATFORM_ROPOSO
                val links = pullLinks(text)
                if (links.size > 0) {
                    HomeFragment.pastedVideoUrl = links[0]
                }
            } else if (UrlValidator.isValidateShareChatUrl(text)) {
                platformId = PlatformConstants.PLATFORM_SHARE_CHAT
                val links = pullLinks(text)
                if (links.size > 0) {
                    HomeFragment.pastedVideoUrl = links[0]
                }
            } else if (UrlValidator.isValidateMitronUrl(text)) {
                platformId = PlatformConstants.PLATFORM_MITRON
                val links = pullLinks(text)
                if (links.size > 0) {
                    HomeFragment.pastedVideoUrl = links[0]
                }
            } else if (UrlValidator.isValidateMojUrl(text)) {
                platformId = PlatformConstants.PLATFORM_MOJ
                val links = pullLinks(text)
                if (links.size > 0) {
                    HomeFragment.pastedVideoUrl = links[0]
                }
            } else if (UrlValidator.isValidateMxTakaTakUrl(text)) {
                platformId = PlatformConstants.PLATFORM_TAKTAK
                val links = pullLinks(text)
                if (links.size > 0) {
                    HomeFragment.pastedVideoUrl = links[0]
                }
            } else if (UrlValidator.isValidateIMDbUrl(text)) {
                platformId = PlatformConstants.PLATFORM_IMDB
                val links = pullLinks(text)
                if (links.size > 0) {
                    HomeFragment.pastedVideoUrl = links[0]
                }
            }


            // Set before the launch; onResume clears it again when this screen returns to the
            // foreground.
            isFromMainIntent = true
            Log.d(TAG, "checkForSpecificPlatformTextIntent: Going")
            val intent = Intent(this, AppAllPlatformsActivity::class.java)
            // The receiving activity reads the platform id under the key "Model".
            intent.putExtra("Model", platformId)
            // The intent is not started here; it is passed to AdLoader together with the static
            // interstitial ad.
            AdLoader.callForAdBeforeNewActivity(
                this,
                AdLoader.staticInterstitialAd,
                intent
            )

        } catch (e: Exception) {

        }
    }


    /**
     * Static, so one value is shared by every instance of this activity and by any class that
     * reads it.
     */
    companion object {
        var isFromMainIntent = false
    }


    /**
     * Ignores a null or empty EXTRA_TEXT without feedback. The trimmed text is validated, but the
     * untrimmed text is passed on. The link is checked first and connectivity second, so an
     * unsupported link shows its own toast even when offline.
     */
    private fun handleReceivedText(intent: Intent) {
        val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)

        if (sharedText != null) {

            if (sharedText.length > 0) {

                Log.d(TAG, "handleReceivedText: $sharedText")
                if (UrlValidator.isValidateLinkForAllPlatforms(sharedText.trim())) {
                    if (AppUtils.isConnectionAvailable(this)) {
                        checkForSpecificPlatformTextIntent(sharedText)
                    } else {
                        Toast.makeText(
                            this,
                            getString(R.string.petawessx),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string.video_url_not_supported),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }

        }
    }


    /**
     * Places the banner inside the bannerContainer view, so it must run after setContentView.
     */
    private fun initBannerAds() {

        AdLoader.loadAppAdMobBanner(
            this, findViewById<LinearLayout>(
                R.id.bannerContainer
            )
        )
    }

    /**
     * Starts loading the full-screen ad when the screen is created, before any launch goes through
     * AdLoader.
     */
    private fun initInterstitialAd() {

        AdLoader.loadAppAdFullScreenAd(this)
    }

    /**
     * Must run after setContentView because every view here is found by id. The fragments are
     * created anew on each call.
     */
    private fun initViews() {


        appHomeFragment = HomeFragment()
        appSavedStatFragment = SavedStatusesFragment()
        appGalleryFragment = MainGalleryFragment()

        drawerLayout = findViewById(R.id.drawerLayout)
        navigationView = findViewById(R.id.navigationView)
        navigationView.setNavigationItemSelectedListener(this)

        // Register a drawer behaviour setting for the start edge if none exists yet
        drawerLayout.useCustomBehavior(Gravity.START)

        drawerLayout.setContrastThreshold(2f)


        // The 3 matches the three fragments passed in: Home, Gallery and the saved statuses.
        val mainGalleryPagerAdapter = HomeGalleryPagerAdapter(
            supportFragmentManager,
            3,
            appHomeFragment,
            appGalleryFragment,
            appSavedStatFragment!!
        )


        // With three pages, a limit of 2 keeps all three fragments alive whichever page is
        // showing. From page 0, pages 1 and 2 are both within two of it.
        findViewById<ViewPager>(ResourceIds.viewPager).setOffscreenPageLimit(2)
        // The attached listener has empty callbacks, so page changes trigger nothing.
        findViewById<ViewPager>(ResourceIds.viewPager).addOnPageChangeListener(PageChangeListener())
        findViewById<ViewPager>(ResourceIds.viewPager).setAdapter(mainGalleryPagerAdapter)


        // Bound after setAdapter, so the tab strip is attached to a pager that already has its
        // three pages.
        findViewById<SlidingTabLayout>(ResourceIds.tabLayout2).setViewPager(findViewById<ViewPager>(ResourceIds.viewPager))


        // Posts to the main thread's looper and runs one second after initViews, once the pager
        // and fragments are set up.
        Handler().postDelayed(
            { checkForExternalLinks() },
            1000
        )



        findViewById<ImageView>(ResourceIds.ivBack).setOnClickListener(
            View.OnClickListener {


                // Opens the drawer with animation.
                drawerLayout.openDrawer(
                    navigationView,
                    true
                )
            }
        )


        findViewById<ImageView>(ResourceIds.ivTranslator).setOnClickListener(
            View.OnClickListener {
                // The language screen is also opened through AdLoader rather than started
                // directly.
                val intent = Intent(this, AppLanguagesActivity::class.java)
                AdLoader.callForAdBeforeNewActivity(
                    this,
                    AdLoader.staticInterstitialAd,
                    intent
                )
            }
        )
    }


    private fun pullLinks(text: String): ArrayList<String> {
        val links = ArrayList<String>()
        val regex =
            "\\(?\\b(https?://|www[.]|ftp://)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]"
        val p = Pattern.compile(regex)
        val m = p.matcher(text)
        while (m.find()) {
            var urlStr = m.group()
            // Strip surrounding parentheses from the matched link
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                // Strips the characters only when both ends are parentheses; a lone leading "("
                // stays part of the link.
                urlStr = urlStr.substring(1, urlStr.length - 1)
            }
            links.add(urlStr)
        }
        return links
    }

    /**
     * The cancel button only closes the dialog through ExitDialogListener. Confirm calls finish()
     * and then finishAffinity(), which also closes the activities below this one in the task that
     * share its affinity. Failures while building or showing the dialog are only printed.
     */
    private fun showExitDialog() {
        try {
            val pDialog = SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
            pDialog.setTitleText(getString(R.string.aexxxxx))
            pDialog.setContentText(getString(R.string.surerwer))

            pDialog.setCancelText(getString(R.string.canceklseds))
            pDialog.setCancelClickListener(ExitDialogListener())
            pDialog.showCancelButton(true)


            pDialog.setConfirmText("Exit")
            pDialog.setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                override fun onClick(sDialog: SweetAlertDialog) {
                    finish()
                    finishAffinity()
                }
            })
            pDialog.show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * super is never called, so the default back behaviour does not run here. On the first page,
     * back closes an open drawer or else shows the exit dialog. On any other page, back returns to
     * page 0.
     */
    override fun onBackPressed() {

        if (findViewById<ViewPager>(ResourceIds.viewPager).currentItem == 0) {
            if (drawerLayout.isDrawerOpen(navigationView))
                drawerLayout.closeDrawers()
            else
                showExitDialog()

        } else {
            findViewById<ViewPager>(ResourceIds.viewPager).setCurrentItem(0)
        }
    }



    /**
     * Order matters: the language is applied before the layout is inflated, initViews needs the
     * inflated layout, and the banner needs bannerContainer from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LanguageHelper.setDefaultLanguage(this)

        setContentView(R.layout.activity_app_landing)
        initViews()
        initBannerAds()
        initInterstitialAd()

    }


    /**
     * Closes the drawer for every item, and ids not listed are ignored. Returning false means the
     * tapped item is not shown as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawerLayout.closeDrawer(navigationView)

        when (item.itemId) {

            R.id.rateItem -> AppUtils.intentToPlayStore(this)
            R.id.shareItem -> AppUtils.shareToFriend(this)
            R.id.moreAppsItem -> AppUtils.furtherAppsOnPlayStore(this)
            R.id.privacyItem -> AppUtils.goToPrivacyPolicy(this)
        }

        return false
    }



    /**
     * Clears the flag set by checkForSpecificPlatformTextIntent whenever this screen comes back to
     * the foreground.
     */
    override fun onResume() {
        super.onResume()

        isFromMainIntent = false
    }
}
