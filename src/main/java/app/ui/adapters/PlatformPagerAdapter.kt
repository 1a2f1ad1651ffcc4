/*
 * Pages through a caller-supplied fragment list, titled from the same 16 names that
 * DownloaderPagerAdapter uses. The title for position i is always arrayNames[i], whichever
 * fragment is at list[i], so the caller must order the list to match the names.
 */
package app.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PlatformPagerAdapter(fm: FragmentManager, private val list: ArrayList<Fragment>) :
    FragmentPagerAdapter(fm) {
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
