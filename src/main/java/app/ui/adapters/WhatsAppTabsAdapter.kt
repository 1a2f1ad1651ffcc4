/*
 * Pages two cleaner fragments, titled "WhatsApp" and "WhatsApp Business". Both fragments are
 * created once with the adapter, and each getItem call returns the same instance.
 */
package app.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.business.cleaner.ui.BusinessCleanerFragment
import app.business.cleaner.ui.WhatsAppCleanerFragment

class WhatsAppTabsAdapter(fm: FragmentManager, private val noOfTabs: Int) :
    FragmentPagerAdapter(fm) {

    private val arrayNames = arrayOf("WhatsApp", "WhatsApp Business")

    private var appWhatsappCleanerFragment: WhatsAppCleanerFragment = WhatsAppCleanerFragment()
    private var appBusinessCleanerFragment: BusinessCleanerFragment = BusinessCleanerFragment()

    override fun getCount(): Int {
        // A noOfTabs above 2 makes getPageTitle throw at position 2, since only two titles exist.
        return noOfTabs
    }

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return appWhatsappCleanerFragment
            1 -> return appBusinessCleanerFragment
        }
        // Any position other than 0 or 1 returns the WhatsApp cleaner page.
        return appWhatsappCleanerFragment
    }

    override fun getPageTitle(position: Int): CharSequence? {


        return arrayNames[position]
    }

}
