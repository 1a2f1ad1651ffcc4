package app.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.clipboard.HomeFragment
import app.clipboard.MainGalleryFragment

/**
 * The caller supplies both fragments; noOfTabs above 2 overflows the title array.
 */
class HomeGalleryPagerAdapter(
    fm: FragmentManager,
    private val noOfTabs: Int,
    private val appHomeFragment: HomeFragment,
    private val appGalleryFragment: MainGalleryFragment
) :
    FragmentPagerAdapter(fm) {


    private val arrayNames = arrayOf("Home", "Gallery")

    override fun getCount(): Int {
        return noOfTabs
    }

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return appHomeFragment
            1 -> return appGalleryFragment
        }
        // Positions other than 0 and 1 fall back to the home page.
        return appHomeFragment
    }

    override fun getPageTitle(position: Int): CharSequence? {

        return arrayNames[position]
    }

}
