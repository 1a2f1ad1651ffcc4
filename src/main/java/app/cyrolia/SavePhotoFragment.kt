/*
 * Shows photos passed in as a MediaItem list in a two-column grid, or a status layout when the
 * list is empty. getInstance stores the list in the arguments. onAttach keeps the context, then
 * onCreateView inflates the layout, runs initializeViews to read the list and wire the adapter and
 * span lookup, and starts a full-screen ad load. Tapping an item hands an Intent for
 * AppSaveImageViewActivity to AdLoader.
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
import app.download.adapter.SavedImageAdapter
import app.listeners.MediaItemClickListener
import app.model.MediaItem
import app.util2.SaveKeys
import com.airbnb.lottie.LottieAnimationView
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_activities.AppSaveImageViewActivity

class SavePhotoFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    
    /**
     * Set in onAttach, which runs before onCreateView; initializeViews and the click handler both
     * need it.
     */
    private lateinit var activityContextApp: Context
    private var listPhotos: ArrayList<MediaItem> = ArrayList()
    lateinit var layoutManagerApp: GridLayoutManager
    private lateinit var constraintLayout: ConstraintLayout
    private lateinit var lottieAnimationView: LottieAnimationView



    private fun initInterstitialAd() {
        AdLoader.loadAppAdFullScreenAd(activityContextApp)
    }

    private fun initializeViews(view: View) {
        
        recyclerView = view.findViewById(R.id.recyclerView)
        
        layoutManagerApp = GridLayoutManager(activityContextApp, 2)

        constraintLayout = view.findViewById(R.id.statusLayout)
        lottieAnimationView = view.findViewById(R.id.myAnimation)

        if (arguments != null) {
            // getInstance always stores the list under this key. Without the key the call yields
            // null and the non-null cast throws. With null arguments neither branch runs and the
            // grid gets no adapter.
            listPhotos = requireArguments().getParcelableArrayList<MediaItem>(SaveKeys.SAVING_PHOTO_KEYING) as ArrayList<MediaItem>
            if (listPhotos.size == 0) {
                Log.d("statuslog:", "I Zero " + listPhotos.size)
                constraintLayout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                Log.d("statuslog:", "I More " + listPhotos.size)
                recyclerView.visibility = View.VISIBLE
                constraintLayout.visibility = View.GONE
                val savedImageAdapter = SavedImageAdapter(
                    activityContextApp,
                    listPhotos,
                    object : MediaItemClickListener {
                        override fun onItemClicked(mediaItem: MediaItem) {
                            val intent =
                                Intent(activityContextApp, AppSaveImageViewActivity::class.java)
                            // The viewer activity must read the item under the key "Message".
                            intent.putExtra("Message", mediaItem)

                            // staticInterstitialAd is read at tap time, so an ad loaded after the
                            // adapter was built can still be passed.
                            AdLoader.callForAdBeforeNewActivity(
                                activityContextApp,
                                AdLoader.staticInterstitialAd,
                                intent,
                            )

                        }
                    })

                // Set before the manager is attached, so the first layout already uses it.
                layoutManagerApp.spanSizeLookup =
                    SavePhotoSpanLookup(savedImageAdapter)
                recyclerView.setLayoutManager(layoutManagerApp)
                recyclerView.setAdapter(savedImageAdapter)
            }
        }
    }

    inner class SavePhotoSpanLookup(private val adapter: SavedImageAdapter) :
        GridLayoutManager.SpanSizeLookup() {
        /**
         * With spanCount 2, types 0 and 2 fill a whole row and type 1 takes one column, so two
         * type-1 items share a row.
         */
        override fun getSpanSize(i: Int): Int {
            return when (adapter.getItemViewType(i)) {
                0 -> {
                    layoutManagerApp.spanCount
                }
                1 -> {
                    1
                }
                2 -> layoutManagerApp.spanCount
                else -> -1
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
        // Inflate the layout for this fragment

        val savePhotoFragmentView =
            layoutInflater.inflate(R.layout.fragment_save_photo, viewGroup,
                false)
        initializeViews(savePhotoFragmentView)
        // Called after initializeViews; the click handler looks up the ad only when an item is
        // tapped.
        initInterstitialAd()
        return savePhotoFragmentView
    }

    companion object {
        /**
         * The return inside also leaves getInstance with the new fragment. Keeping the list in
         * arguments lets the framework restore it when the fragment is recreated.
         */
        fun getInstance(listPhotos: ArrayList<MediaItem>): SavePhotoFragment {
            Bundle()
                .apply {
                    putParcelableArrayList(SaveKeys.SAVING_PHOTO_KEYING, listPhotos)
                }
                .also { bundle ->
                    return SavePhotoFragment().apply {
                        arguments = bundle
                    }
                }
        }
    }
}
