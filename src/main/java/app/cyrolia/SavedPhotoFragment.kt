/*
 * Displays saved photos from a MediaItem list in the fragment arguments, as a two-column grid
 * built with SavedImageShareAdapter, or shows the status layout when that list is empty. Control
 * runs from getInstance, which fills the arguments, to onAttach, which keeps the context.
 * onCreateView then inflates the layout, calls initializeViews and starts the full-screen ad load.
 * Taps open AppSavedImageViewActivity by handing AdLoader an Intent that carries the item.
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
import app.download.adapter.SavedImageShareAdapter
import app.listeners.SavedImageShareClickListener
import app.model.MediaItem
import app.util2.SaveKeys
import com.airbnb.lottie.LottieAnimationView
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_activities.AppSavedImageViewActivity

class SavedPhotoFragment : Fragment() {
    
    private lateinit var recyclerView: RecyclerView
    
    /**
     * onAttach sets it before onCreateView; since it is lateinit, any use before attachment
     * throws.
     */
    private lateinit var activityContextApp: Context
    private var listPhotos: ArrayList<MediaItem> = ArrayList()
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

        if (arguments != null) {
            // getInstance in this class writes this same key. If the key is absent the call
            // returns null and the cast to a non-null list throws.
            listPhotos = requireArguments().getParcelableArrayList<MediaItem>(
                SaveKeys.SAVED_PHOTO_KEYING) as ArrayList<MediaItem>
            // For an empty list the status layout becomes visible and the grid GONE; a non-empty
            // list gets the opposite.
            if (listPhotos.size == 0) {
                Log.d("statuslog:", "I Zero " + listPhotos.size)
                constraintLayout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                Log.d("statuslog:", "I More " + listPhotos.size)
                recyclerView.visibility = View.VISIBLE
                constraintLayout.visibility = View.GONE
                val savedImageShareAdapter = SavedImageShareAdapter(
                    activityContextApp,
                    listPhotos,
                    object : SavedImageShareClickListener {
                        // The handler opens the saved image viewer through the ad call.
                        override fun onItemClicked(mediaItem: MediaItem) {
                            val intent =
                                Intent(activityContextApp, AppSavedImageViewActivity::class.java)
                            // The item is put under "Message", the key the viewer activity has to
                            // read.
                            intent.putExtra("Message", mediaItem)
                            // AdLoader.staticInterstitialAd is evaluated when the tap happens, so
                            // the ad loaded by initInterstitialAd after setup can still be used.
                            AdLoader.callForAdBeforeNewActivity(
                                activityContextApp,
                                AdLoader.staticInterstitialAd,
                                intent,
                            )
                        }
                    })

                // Installed before the manager is attached to the RecyclerView, so the first
                // layout pass uses it.
                layoutManager.spanSizeLookup =
                    SavedPhotoSpanLookup(savedImageShareAdapter)
                recyclerView.setLayoutManager(layoutManager)
                recyclerView.setAdapter(savedImageShareAdapter)
            }
        }
    }

    inner class SavedPhotoSpanLookup(private val adapter: SavedImageShareAdapter) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(i: Int): Int {
            // spanCount is 2. A type 0 or 2 item returns 2 and fills its row, and a type 1 item
            // returns 1, so two of them share a row.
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
        // Inflate the layout for this fragment

        val savedPhotoFragmentView =
            layoutInflater.inflate(R.layout.fragment_saved_photo, viewGroup,
                false)
        initializeViews(savedPhotoFragmentView)
        // initializeViews comes first because it needs the inflated view; the ad load needs only
        // the context.
        initInterstitialAd()
        return savedPhotoFragmentView
    }

    companion object {
        fun getInstance(listPhotos: ArrayList<MediaItem>): SavedPhotoFragment {
            // The return inside also ends getInstance with the fragment; arguments set this way
            // survive fragment recreation.
            Bundle()
                .apply {
                    putParcelableArrayList(SaveKeys.SAVED_PHOTO_KEYING, listPhotos)
                }
                .also { bundle ->
                    return SavedPhotoFragment().apply {
                        arguments = bundle
                    }
                }
        }
    }
}
