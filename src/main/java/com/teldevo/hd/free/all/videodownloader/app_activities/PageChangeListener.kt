/*
 * Handles page changes on the landing ViewPager. All three callbacks are empty, so scrolls and
 * selections have no effect.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import androidx.viewpager.widget.ViewPager

class PageChangeListener : ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    override fun onPageSelected(position: Int) {

    }
}
