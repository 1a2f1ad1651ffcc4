/*
 * Hosts a two-page tabbed screen backed by WhatsAppTabsAdapter, with a back button and a banner
 * ad. initViews builds the adapter, keeps the pages alive and links the TabLayout to the
 * ViewPager. A tab listener moves the pager to the tapped tab, and a PageChangeListener watches
 * page changes.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.tabs.TabLayout
import com.teldevo.hd.free.all.videodownloader.R

import app.resource.ids.ResourceIds
import app.ads.AdLoader
import app.ui.adapters.WhatsAppTabsAdapter
import app.util2.LanguageHelper

class AppWhatsappCleanerLandingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageHelper.setDefaultLanguage(this)
        setContentView(R.layout.activity_app_whatsapp_cleaner)
        initViews()
        initBannerAds()
    }

    private fun initViews() {

        findViewById<ImageView>(ResourceIds.ivBack).setOnClickListener {
            onBackPressed()
        }

        val mAdapter = WhatsAppTabsAdapter(supportFragmentManager, 2)

        // With two pages, a limit of 2 keeps the page out of view in memory, so it is not rebuilt
        // on every switch.
        findViewById<ViewPager>(ResourceIds.viewPager).offscreenPageLimit = 2

        // The tabs are filled from the pager's adapter once it is set a few lines below.
        findViewById<TabLayout>(ResourceIds.tabLayout).setupWithViewPager(findViewById(ResourceIds.viewPager))

        findViewById<TabLayout>(ResourceIds.tabLayout).tabGravity = TabLayout.GRAVITY_FILL

        findViewById<ViewPager>(ResourceIds.viewPager).adapter = mAdapter
        findViewById<ViewPager>(ResourceIds.viewPager).addOnPageChangeListener(PageChangeListener())

        val onTabSelectedListener: TabLayout.OnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A tab's position equals its page index, so tapping the second tab shows page 1.
                findViewById<ViewPager>(ResourceIds.viewPager).currentItem = tab!!.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                //not in use
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                //not in use
            }
        }
        findViewById<TabLayout>(ResourceIds.tabLayout).addOnTabSelectedListener(onTabSelectedListener)
    }

    private fun initBannerAds() {
        AdLoader.loadAppAdMobBanner(this, findViewById<LinearLayout>(R.id.bannerContainer))
    }
}
