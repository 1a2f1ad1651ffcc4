/*
 * Lists saved videos from a MediaItem list in a two-column grid, and shows a status layout instead
 * when the list has no items. The list reaches the fragment only through its arguments, which
 * getInstance fills. onAttach stores the context that onCreateView needs when it inflates the
 * layout, calls initializeViews to bind the list, adapter and span lookup, and then triggers the
 * full-screen ad load. A tap builds an Intent for AppSaveVideoViewActivity and passes it to
 * AdLoader.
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
import app.ads.AdLoader
import app.download.adapter.SavedVideoAdapter
import app.listeners.MediaItemTapListener
import app.model.MediaItem
import app.util2.SaveKeys
import com.airbnb.lottie.LottieAnimationView
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_activities.AppSaveVideoViewActivity

class SaveVideoFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    
    /**
     * Assigned in onAttach before onCreateView runs; used for the layout manager, the adapter and
     * every Intent the click handler builds.
     */
    private lateinit var activityContextApp: Context
    private var listVideos: ArrayList<MediaItem> = ArrayList()
    lateinit var layoutManager: GridLayoutManager
    private lateinit var constraintLayout: ConstraintLayout
    private lateinit var lottieAnimationView: LottieAnimationView



    private fun initInterstitialAd() {
        AdLoader.loadAppAdFullScreenAd(activityContextApp)
    }

    private fun initializeViews(view: View) {
        
        recyclerView = view.findViewById(R.id.recyclerView)
        
        layoutManager = GridLayoutManager(activityContextApp, 2)

        constraintLayout = view.findViewById(R.id.statusLayout)
        lottieAnimationView = view.findViewById(R.id.myAnimation)


        // A local copy of arguments lets the null check smart-cast it, so no requireArguments call
        // is needed.
        val arguments = arguments
        if (arguments != null) {
            // A missing key gives null, and the cast to a non-null list then throws; getInstance
            // always writes this key.
            listVideos = arguments.getParcelableArrayList<MediaItem>(SaveKeys.SAVING_VIDEO_KEYING) as ArrayList<MediaItem>
            // Zero items: show the status layout and remove the grid from layout with GONE;
            // otherwise the reverse.
            if (listVideos.size == 0) {
                Log.d("statuslog:", "V Zero " + listVideos.size)
                constraintLayout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                Log.d("statuslog:", "V More " + listVideos.size)
                recyclerView.visibility = View.VISIBLE
                constraintLayout.visibility = View.GONE
                val savedVideoAdapter = SavedVideoAdapter(
                    activityContextApp,
                    listVideos,
                    object : MediaItemTapListener {
                        override fun onItemClicked(mediaVideoItem: MediaItem) {
                            val intent =
                                Intent(activityContextApp, AppSaveVideoViewActivity::class.java)
                            // AppSaveVideoViewActivity has to read the item back under the key
                            // "Message".
                            intent.putExtra("Message", mediaVideoItem)

                            // The ad field is read on each tap, not when the listener is created.
                            AdLoader.callForAdBeforeNewActivity(
                                activityContextApp,
                                AdLoader.staticInterstitialAd,
                                intent,
                            )

                        }
                    })

                // Assigning the lookup before setLayoutManager means the first layout pass already
                // sizes items by view type.
                layoutManager.spanSizeLookup =
                    SaveVideoSpanLookup(savedVideoAdapter)
                recyclerView.setLayoutManager(layoutManager)
                recyclerView.setAdapter(savedVideoAdapter)
            }
        }
    }

    inner class SaveVideoSpanLookup(private val adapter: SavedVideoAdapter) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(i: Int): Int {
            // Example with spanCount 2: positions of types 0 and 2 get 2 and take a row alone,
            // while type 1 gets 1 and pairs with a neighbour.
            when (adapter.getItemViewType(i)) {
                0 -> return layoutManager.spanCount
                1 -> return 1
                2 -> return layoutManager.spanCount
                else -> return -1
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.activityContextApp =context
    }
    override fun onCreateView(
        layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?
    ): View? {

        val saveVideoFragmentView =
            layoutInflater.inflate(R.layout.fragment_save_video, viewGroup,
                false)
        initializeViews(saveVideoFragmentView)
        initInterstitialAd()
        return saveVideoFragmentView
    }

    companion object {
        /**
         * The list is stored under the video key. That key must match the one read in
         * initializeViews.
         */
        fun getInstance(listVideos: ArrayList<MediaItem>): SaveVideoFragment {
            Bundle()
                .apply {
                    putParcelableArrayList(SaveKeys.SAVING_VIDEO_KEYING, listVideos)
                }
                .also { bundle ->
                    return SaveVideoFragment().apply {
                        // The bundle becomes the fragment arguments, which the framework keeps
                        // when it recreates the fragment, so the list survives that.
                        arguments = bundle
                    }
                }
        }
    }
}
