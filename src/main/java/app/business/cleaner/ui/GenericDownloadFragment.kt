/*
 * Shows a list of downloaded media items handed in through the fragment arguments, newest first,
 * or an empty-state layout when the list is empty. getFragmentInstance stores the list under
 * "Model". onAttach keeps the context. onCreateView then reads the list back, binds the views and
 * the adapter, and starts a full-screen ad load. A tapped item opens a player or an image viewer,
 * and that intent goes through AdLoader instead of being started directly.
 */
package app.business.cleaner.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_activities.AppCreationViewerActivity
import com.teldevo.hd.free.all.videodownloader.app_activities.AppCreationsPlayerActivity
import app.ads.AdLoader
import app.download.adapter.DownloadedMediaAdapter
import app.listeners.ItemClickListener
import app.model.MediaItem
import app.util2.LanguageHelper
import java.util.ArrayList
import java.util.Collections

class GenericDownloadFragment : Fragment(), ItemClickListener {

    private val TAG = "GenericDownload:"
    /**
     * Set in onAttach; every mContext!! in this class assumes the fragment is attached, so these
     * calls throw if made before onAttach.
     */
    private var mContext: Context? = null
    private lateinit var filesAnimation: LottieAnimationView
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyLayout: ConstraintLayout
    /**
     * The empty default holds only until initViews replaces it with the list from the arguments.
     */
    var listDownloadedVideos: ArrayList<MediaItem> = ArrayList()

    companion object {
        // The list goes under the key "Model", which initViews reads with requireArguments, so a
        // fragment built without this factory throws there.
        fun getFragmentInstance(list : ArrayList<MediaItem>): GenericDownloadFragment {
            val bundle = Bundle()
            bundle.putParcelableArrayList("Model", list)
            val fragment = GenericDownloadFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }

    private fun initInterstitialAd() {
        AdLoader.loadAppAdFullScreenAd(mContext!!)
    }

    private fun initViews(view: View) {
        // The !! throws if the "Model" entry is absent.
        listDownloadedVideos =
            requireArguments().getParcelableArrayList<MediaItem>("Model")!!

        filesAnimation = view.findViewById(R.id.filesAnimation)
        recyclerView = view.findViewById(R.id.recyclerView)
        emptyLayout = view.findViewById(R.id.emptyLayout)
        filesAnimation.loop(true)

        setAdapter()
    }

    /**
     * The item is passed under "Model" and the intent goes to AdLoader together with its static
     * interstitial, rather than to startActivity.
     */
    private fun moveToImageViewerActivity(item: MediaItem) {
        val intent = Intent(mContext!!, AppCreationViewerActivity::class.java)
        intent.putExtra("Model", item)
        AdLoader.callForAdBeforeNewActivity(
            mContext,
            AdLoader.staticInterstitialAd,
            intent
        )
    }

    private fun moveToPlayerActivity(item: MediaItem) {

        val intent = Intent(mContext!!, AppCreationsPlayerActivity::class.java)
        intent.putExtra("Model", item)
        AdLoader.callForAdBeforeNewActivity(
            mContext,
            AdLoader.staticInterstitialAd,
            intent
        )
    }

    private fun setAdapter() {
        // An empty list skips sorting and the adapter, and shows only the empty layout.
        if (listDownloadedVideos.size > 0) {
            // Newest downloads first
            listDownloadedVideos.sortByDescending { java.io.File(it.imagePath).lastModified() }
            recyclerView.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE
            val adapter = DownloadedMediaAdapter(mContext!!, listDownloadedVideos, this)
            // A span count of 1 lays the grid out as a single column.
            recyclerView.layoutManager = GridLayoutManager(mContext!!, 1)
            recyclerView.adapter = adapter
            return
        }
        recyclerView.visibility = View.GONE
        emptyLayout.visibility = View.VISIBLE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // Runs before inflation and needs mContext from onAttach.
        LanguageHelper.setDefaultLanguage(mContext!!)
        val view: View = inflater.inflate(
            R.layout.fragment_app_generic_download,
            group,
            false
        )
        initViews(view)
        initInterstitialAd()
        return view
    }

    /**
     * A null item is ignored, and any exception thrown while navigating is caught and dropped;
     * isVideo chooses the player over the image viewer.
     */
    override fun onItemClicked(mediaItem: MediaItem?, position: Int) {
        if (mediaItem != null) {
            try {
                if (mediaItem.isVideo) {
                    moveToPlayerActivity(mediaItem)
                } else {
                    moveToImageViewerActivity(mediaItem)
                }
            } catch (e: Exception) {
            }
        }
    }
}
