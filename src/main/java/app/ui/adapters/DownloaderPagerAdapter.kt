/*
 * Pages through a caller-supplied list of fragments and titles each page by its index in a fixed
 * array of 16 platform names. The page count comes from the list, so with more than 16 fragments
 * getPageTitle throws for position 16 and above.
 */
package app.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class DownloaderPagerAdapter(fm: FragmentManager, private val list: ArrayList<Fragment>) :
    FragmentPagerAdapter(
        fm
    ) {
    private val arrayNames = arrayOf(
        "Facebook",
        "Instagram",
        "Snack Video",
        "Twitter",
        "Likee",
        "Sharechat",
        "Roposo",
        "Tiktok",
        "Dailymotion",
        "Vimeo",
        "Mx Takatak",
        "Josh",
        "Moj",
        "Chingari",
        "Mitron",
        "IMDb"
    )

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return arrayNames[position]
    }

}
