package com.teldevo.hd.free.all.videodownloader.app_activities

import androidx.viewpager.widget.ViewPager

/**
 * Page change callback that reacts to nothing.
 */
class PageChangeListener : ViewPager.OnPageChangeListener {

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }
}
