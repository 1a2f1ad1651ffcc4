/*
 * Serves three prebuilt fragments as pager pages, with home at position 0, gallery at 1 and saved
 * at 2, and titles from the matching array slot. The number of pages comes from noOfTabs rather
 * than from the fragments.
 */
package app.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.clipboard.HomeFragment
import app.clipboard.MainGalleryFragment
import app.clipboard.SavedStatusesFragment

/**
 * The caller supplies the three fragments; noOfTabs above 3 overflows the title array.
 */
class HomeGalleryPagerAdapter(
    fm: FragmentManager,
    private val noOfTabs: Int,
    private val appHomeFragment: HomeFragment,
    private val appGalleryFragment: MainGalleryFragment,
    private val appSavedStatFragment: SavedStatusesFragment
) :
    FragmentPagerAdapter(fm) {


    private val arrayNames = arrayOf("Home", "Gallery", "Saved")

    override fun getCount(): Int {
        // For example, noOfTabs = 2 shows only Home and Gallery, and the saved fragment is never
        // requested.
        return noOfTabs
    }

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return appHomeFragment
            1 -> return appGalleryFragment
            2 -> return appSavedStatFragment
        }
        // Positions other than 0, 1 and 2 fall back to the home page.
        return appHomeFragment
    }

    override fun getPageTitle(position: Int): CharSequence? {

        // Unlike getItem, this has no fallback, so an out-of-range position throws here.
        return arrayNames[position]
    }

}
