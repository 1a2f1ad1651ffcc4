package com.teldevo.hd.free.all.videodownloader.app_activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.teldevo.hd.free.all.videodownloader.R

import app.resource.ids.ResourceIds
import app.ads.AdLoader
import app.ui.adapters.SaveStatusPagerAdapter
import app.util2.LanguageHelper
import app.util2.PlatformConstants
import app.util2.SaveKeys

/**
 * Statuses that can be saved, in two tabs (WhatsApp, WhatsApp Business). Opens on the tab of the
 * tile picked on Home ("Model" extra) and keeps SaveKeys.WHICH_MODE_SAVE on the shown tab, which
 * the save viewers read to pick their folder.
 */
class AppWhatsAppStatusesLandingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before setContentView so the layout inflates in the chosen language.
        LanguageHelper.setDefaultLanguage(this)
        setContentView(R.layout.activity_app_whatsapp_statuses)

        findViewById<ImageView>(ResourceIds.ivBack).setOnClickListener { onBackPressed() }

        val viewPager = findViewById<ViewPager>(ResourceIds.viewPager)
        // With two pages and a limit of 2, both tabs stay alive, so switching does not rebuild
        // either one.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = SaveStatusPagerAdapter(supportFragmentManager, 2)
        findViewById<TabLayout>(ResourceIds.tabLayout).setupWithViewPager(viewPager)
        // WHICH_MODE_SAVE follows every tab change: 0 is WhatsApp, 1 is WhatsApp Business.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                SaveKeys.WHICH_MODE_SAVE = position
            }
        })

        // Set directly as well, because moving to the tab already shown fires no onPageSelected.
        SaveKeys.WHICH_MODE_SAVE =
            if (intent.getStringExtra("Model") == PlatformConstants.PLATFORM_WHATSAPP_BUSINESS) 1 else 0
        viewPager.currentItem = SaveKeys.WHICH_MODE_SAVE

        AdLoader.loadAppAdMobBanner(this, findViewById<LinearLayout>(R.id.bannerContainer))
    }
}
