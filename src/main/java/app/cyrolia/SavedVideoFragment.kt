/*
 * Shows a two-column grid of saved videos that arrive through the fragment arguments, or a status
 * layout with an animation when that list is empty. The companion factory packs the list into a
 * Bundle, and onAttach stores the context that later steps depend on. onCreateView then inflates
 * the layout, builds the grid from the arguments and asks AdLoader to load a full-screen ad.
 * Tapping an item wraps it in an intent for AppSavedVideoViewActivity and passes that intent to
 * AdLoader together with the static interstitial ad.
 */
package app.cyrolia

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_activities.AppSavedVideoViewActivity

import app.ads.AdLoader
import app.download.adapter.SavedVideoShareAdapter
import app.listeners.MediaItemSelectListener
import app.model.MediaItem
import app.util2.SaveKeys

class SavedVideoFragment : Fragment() {

    //UI
    private lateinit var recyclerView: RecyclerView
    private var listVideos = ArrayList<MediaItem>()
    private lateinit var constraintLayout: ConstraintLayout
    private lateinit var lottieAnimationView: LottieAnimationView
    /**
     * Internal so the inner span lookup can read its spanCount of 2 when sizing rows.
     */
    internal lateinit var layoutManager: GridLayoutManager

    // Context
    private var activityContextApp: Context? = null

    /*InterstitialAds*/
    private fun initInterstitialAd() {/* Initialize Interstitial Ad */
        // The !! throws if this runs before onAttach, so it is only called from onCreateView,
        // which the framework runs after onAttach.
        AdLoader.loadAppAdFullScreenAd(activityContextApp!!)
    }

    private fun initializeViews(view: View?) {

        layoutManager = GridLayoutManager(activityContextApp, 2)

        recyclerView = view!!.findViewById(R.id.recyclerView)
        constraintLayout = view.findViewById(R.id.statusLayout)
        lottieAnimationView = view.findViewById(R.id.myAnimation)

        if (arguments != null) {
            // The !! throws when the arguments lack this key, so the fragment should be created
            // through getInstance, which sets it.
            listVideos = arguments!!.getParcelableArrayList(SaveKeys.SAVED_VIDEO_KEYING)!!
            // An empty list shows only the status layout, and no adapter or layout manager is ever
            // attached to the RecyclerView.
            if (listVideos.size == 0) {
                Log.d("statuslog:", "V Zero " + listVideos.size)
                constraintLayout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE

            } else {
                Log.d("statuslog:", "V More " + listVideos.size)
                recyclerView.visibility = View.VISIBLE
                constraintLayout.visibility = View.GONE

                // Create an adapter for the grid items
                val savedVideoShareAdapter = SavedVideoShareAdapter(activityContextApp, listVideos, object : MediaItemSelectListener {
                    override fun onItemClicked(item: MediaItem?) {

                        val intent = Intent(activityContextApp, AppSavedVideoViewActivity::class.java)
                        // The selected item travels to the viewer activity as a Parcelable extra
                        // under the key "Message".
                        intent.putExtra("Message", item)
                        AdLoader.callForAdBeforeNewActivity(
                            activityContextApp,
                            AdLoader.staticInterstitialAd, intent
                        )
                    }
                })

                // Set up the SpanSizeLookup
                layoutManager.spanSizeLookup = SavedVideoSpanSizeLookup(savedVideoShareAdapter)

                // Set LayoutManager and Adapter
                recyclerView.layoutManager = layoutManager
                recyclerView.adapter = savedVideoShareAdapter
            }
        }
    }

    // Factory
    companion object {
        /**
         * Storing the list in arguments lets the framework hand it back when it recreates the
         * fragment, which a constructor parameter would not allow.
         */
        fun getInstance(listVideos: ArrayList<MediaItem>): SavedVideoFragment {
            val bundle = Bundle()
            bundle.putParcelableArrayList(SaveKeys.SAVED_VIDEO_KEYING, listVideos)
            val fragment = SavedVideoFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Saved here because initializeViews, the adapter and the ad calls all use this context
        // later.
        this.activityContextApp = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_saved_video, container, false)
        initializeViews(view)

        initInterstitialAd()

        return view
    }
    inner class SavedVideoSpanSizeLookup(private val adapter: SavedVideoShareAdapter) : GridLayoutManager.SpanSizeLookup() {

        /**
         * With spanCount 2, a type-0 or type-2 item gets 2 spans and fills its row, while type-1
         * items get 1 span each and sit two to a row.
         */
        override fun getSpanSize(position: Int): Int {
            return when (adapter.getItemViewType(position)) {
                0 -> layoutManager.spanCount // Takes the full row
                1 -> 1 // Takes a single span
                2 -> layoutManager.spanCount // Takes the full row
                else -> -1
            }
        }
    }


}
