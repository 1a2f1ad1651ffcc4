/*
 * Shows one user's feed and stories in two tabs, under a header with their name, username and
 * profile picture. onCreate sets the language and inflates the layout. initViews then reads the
 * user from the launching intent, fills the header and builds the pager through setupViewPager.
 * Ads are requested last.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.teldevo.hd.free.all.videodownloader.R

import de.hdodenhof.circleimageview.CircleImageView

import app.ads.AdLoader
import app.feed.api.RetrofitApiUtils
import app.business.cleaner.ui.StoryFeedFragment
import app.business.cleaner.ui.UserStoriesFragment
import app.ui.adapters.TitledFragmentAdapter
import app.util2.LanguageHelper

class AppInstagramFeedsStoriesActivity : AppCompatActivity() {
    private var downloaderRetrofitApiUtils: RetrofitApiUtils? = null
    /**
     * initViews overwrites this empty default with the intent extra, which is null when no
     * "UserId" was sent.
     */
    var userId: String? = ""
    var userFullName: String? = null
    var userName: String? = null
    var userProfileUrl: String? = null
    private lateinit var imageViewBack: ImageView
    private lateinit var ivHeader: CircleImageView
    private lateinit var textViewHeadName: TextView
    private lateinit var textViewHeadUserName: TextView
    private lateinit var viewpager: ViewPager
    private lateinit var tabs: TabLayout

    private fun initBannerAds() {
        AdLoader.loadAppAdMobBanner(this, findViewById<LinearLayout>(R.id.bannerContainer));
    }

    private fun initInterstitialAd() {
        AdLoader.loadAppAdFullScreenAd(this)
    }

    private fun initViews() {
        downloaderRetrofitApiUtils =
            RetrofitApiUtils.getAppRetrofitInstance(this)

        // A missing extra yields null, which then reaches the header or both page fragments.
        userId = intent.getStringExtra("UserId")
        userFullName = intent.getStringExtra("Name")
        userName = intent.getStringExtra("UserName")
        userProfileUrl = intent.getStringExtra("ProfileImage")

        ivHeader = findViewById(R.id.imHeadImage)

        imageViewBack = findViewById(R.id.ivBack)
        textViewHeadName = findViewById(R.id.tvHeadName)
        textViewHeadUserName = findViewById(R.id.tvHeadUserName)
        viewpager = findViewById(R.id.viewpager)
        tabs = findViewById(R.id.tabs)
        imageViewBack.setOnClickListener { onBackPressed() }
        // A failure while filling the header is only printed, so the pager below is still built.
        try {
            textViewHeadName.text = userFullName
            textViewHeadUserName.text = userName
            Glide.with(this).load(userProfileUrl).into(ivHeader)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setupViewPager(viewpager)
    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = TitledFragmentAdapter(
            supportFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        )

        // Adding order sets tab positions: feed is 0 and stories is 1, the position
        // InstagramTabChangeListener tests.
        adapter.addFragment(StoryFeedFragment.newInstance(userId), "Insta Feed");
        adapter.addFragment(UserStoriesFragment.newInstance(userId), "Insta Story");
        viewPager.adapter = adapter
        // This uses the field, which is the same pager initViews passed in, and tabs must already
        // be assigned.
        tabs.setupWithViewPager(viewpager)
        tabs.addOnTabSelectedListener(
            InstagramTabChangeListener()
        )
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before setContentView so the layout is inflated after the language is set.
        LanguageHelper.setDefaultLanguage(this)
        setContentView(R.layout.activity_app_instagram_story_feed)
        initViews()
        initBannerAds()
        initInterstitialAd()
    }
}
