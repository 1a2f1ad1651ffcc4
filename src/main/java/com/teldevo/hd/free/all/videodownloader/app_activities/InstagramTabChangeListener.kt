/*
 * Receives selection, unselection and reselection events from the feed/story tabs, and no callback
 * changes any state or view.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import com.google.android.material.tabs.TabLayout

class InstagramTabChangeListener : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        if (tab.position == 0) {
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }
}
