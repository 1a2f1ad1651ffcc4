/*
 * Shows saved statuses in a two-page tabbed pager and keeps SaveKeys.WHICH_MODE_SAVED equal to the
 * index of the visible page. onAttach stores the context, onCreateView applies the saved language
 * before inflating the layout, and initViews then wires the ViewPager, its adapter and the
 * TabLayout. Swipes reach the shared index through PageChangeListener, and tab taps move the
 * pager, which fires the same listener. The index is also written once at setup, because no
 * page-selected event fires for the first page.
 */
package app.clipboard

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.teldevo.hd.free.all.videodownloader.R
import app.ui.adapters.SavedStatusPagerAdapter
import app.util2.LanguageHelper
import app.util2.SaveKeys

class SavedStatusesFragment : Fragment() {

    private lateinit var mContext: Context
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout

    /**
     * Only onPageSelected does work: it copies the new page index into the shared SaveKeys field,
     * and scroll callbacks are ignored.
     */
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
            SaveKeys.WHICH_MODE_SAVED = position
        }

    }

    private fun initViews(view: View) {

        viewPager = view.findViewById(R.id.viewPager)
        tabLayout = view.findViewById(R.id.tabLayout)

        val pagerAdapter = SavedStatusPagerAdapter(childFragmentManager, 2)
        // With two pages, a limit of 2 keeps both page fragments alive while the user switches
        // between them.
        viewPager.offscreenPageLimit = 2
        // Linking before the adapter is set is fine, because the TabLayout listens for adapter
        // changes and builds its tabs once the adapter arrives.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        viewPager.adapter = pagerAdapter
        // A new pager shows its first tab, so the saved viewers look in that tab's folder.
        SaveKeys.WHICH_MODE_SAVED = viewPager.currentItem
        viewPager.addOnPageChangeListener(PageChangeListener())
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The !! throws if the callback ever passes a null tab.
                viewPager.currentItem = tab!!.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This must run before inflation so that the layout resolves its strings in the stored
        // language.
        LanguageHelper.setDefaultLanguage(mContext)
        val rootView = inflater.inflate(R.layout.fragment_app_saved_statuses, container, false)
        initViews(rootView)
        return rootView
    }


}
