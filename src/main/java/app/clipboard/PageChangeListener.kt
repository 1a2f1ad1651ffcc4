/*
 * Saves the page the ViewPager shows into MainGalleryFragment.currentFragPosition, so a rebuild
 * reopens it.
 */
package app.clipboard

import androidx.viewpager.widget.ViewPager

class PageChangeListener: ViewPager.OnPageChangeListener {
    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        // Runs each scroll frame; position is the first visible page.
        MainGalleryFragment.currentFragPosition = position
    }

    override fun onPageSelected(position: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }
}
