/*
 * Shows one user's story items in a three-column grid and opens a viewer when a tile is tapped.
 * onAttach keeps the context and host activity, and onCreate reads the user id from the "m"
 * argument that newInstance writes. onCreateView binds the views, starts the stories request and
 * preloads a full-screen ad. The result arrives in userStoriesObserver, which stores the item list
 * and attaches a new adapter. onPositionClicked reads that same list, so a tap only opens the
 * viewer after a non-empty result has arrived. Pull-to-refresh repeats the request.
 */
package app.business.cleaner.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ads.AdLoader
import app.download.adapter.StoryGridAdapter
import app.feed.api.RetrofitApiUtils
import app.listeners.PositionListener
import app.model.FeedItem
import app.model.stories.SingleUserStoriesResponse
import app.util2.AppDownloader
import app.util2.LanguageHelper
import io.reactivex.observers.DisposableObserver
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_activities.AppInstagramFeedsStoriesActivity
import com.teldevo.hd.free.all.videodownloader.app_activities.AppInstagramViewerActivity

class UserStoriesFragment : Fragment(), PositionListener {
    var storiesActivity: AppInstagramFeedsStoriesActivity? = null
    var downloaderRetrofitApiUtils: RetrofitApiUtils? = null
    private lateinit var appInstaStoryFeedViewAdapter: StoryGridAdapter
    var storyImageList: ArrayList<FeedItem>? = null
    private lateinit var rvList: RecyclerView
    private var mContext: Context? = null
    var userId: String? = ""
    private lateinit var tvNoResult: TextView
    private lateinit var swiperefresh: SwipeRefreshLayout

    // Receives the user's story reels and fills the grid
    private val userStoriesObserver = object : DisposableObserver<SingleUserStoriesResponse>() {
        override fun onComplete() {
            swiperefresh.isRefreshing = false
        }

        override fun onError(th: Throwable) {
            swiperefresh.isRefreshing = false
            th.printStackTrace()
        }

        override fun onNext(singleUserStoryModel: SingleUserStoriesResponse) {
            swiperefresh.isRefreshing = false
            try {
                // Only the first reel is read. An empty reels_media list throws here, and the
                // catch below just prints it, leaving the grid and the empty label as they were.
                if (singleUserStoryModel.reels_media[0].items.size > 0) {
                    tvNoResult.visibility = View.GONE
                    storyImageList = singleUserStoryModel.reels_media[0].items
                    // The adapter is rebuilt on every result. This fragment is passed as the
                    // PositionListener, so taps on a tile arrive in onPositionClicked.
                    appInstaStoryFeedViewAdapter = StoryGridAdapter(mContext!!, storyImageList!!, this@UserStoriesFragment)
                    rvList.adapter = appInstaStoryFeedViewAdapter
                    return
                }
                // Reached when the first reel has zero items; the adapter from an earlier result
                // stays attached.
                tvNoResult.visibility = View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun callStoriesDetailApi() {
        try {
            // With no network only a toast is shown. When the API helper is null, nothing happens
            // at all.
            if (!AppDownloader(mContext!!).isNetworkApplicationAvailable()) {
                AppDownloader.setApplicationToast(mContext!!, "No Internet connection")
            } else if (downloaderRetrofitApiUtils != null) {
                swiperefresh.isRefreshing = true
                // The same observer instance is passed on every call, including refreshes.
                downloaderRetrofitApiUtils!!.appGetSingleUserStories(userStoriesObserver, userId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initInterstitialAd() {
        AdLoader.loadAppAdFullScreenAd(mContext!!)
    }

    private fun initViews() {
        // Three tiles per row.
        val gridLayoutManager = GridLayoutManager(storiesActivity, 3)
        rvList.layoutManager = gridLayoutManager
        rvList.isNestedScrollingEnabled = false
        callStoriesDetailApi()
        swiperefresh.setOnRefreshListener {
            callStoriesDetailApi()
            // callStoriesDetailApi turns the spinner on and this line turns it off straight away;
            // the observer callbacks also clear it when the request ends.
            swiperefresh.isRefreshing = false
        }
    }

    override fun onPositionClicked(position: Int) {
        try {
            val intent = Intent(storiesActivity, AppInstagramViewerActivity::class.java)
            // Appending "" makes the extra a String, so a null code is sent as the text "null".
            intent.putExtra("Code", storyImageList!![position].code + "")
            intent.putExtra("Story", "1")
            // The whole list and the tapped position are sent, not just the one item.
            intent.putExtra("StoryList", storyImageList)
            intent.putExtra("Position", position)
            // The intent is handed to AdLoader together with the stored interstitial. If no result
            // has arrived yet, storyImageList is null, the !! above throws and the empty catch
            // ignores the tap.
            AdLoader.callForAdBeforeNewActivity(mContext, AdLoader.staticInterstitialAd, intent)
        } catch (e: Exception) {
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // The cast throws if the fragment is attached to any other activity type.
        storiesActivity = context as AppInstagramFeedsStoriesActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Uses the same "m" key that newInstance writes.
            userId = requireArguments().getString("m")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // mContext is set in onAttach, which runs before onCreateView, so the !! holds here.
        LanguageHelper.setDefaultLanguage(mContext!!)
        val view = inflater.inflate(R.layout.fragment_app_feeds_story, container, false)
        downloaderRetrofitApiUtils = RetrofitApiUtils.getAppRetrofitInstance(storiesActivity)
        tvNoResult = view.findViewById(R.id.tvEmptyResults)
        rvList = view.findViewById(R.id.rvList)
        swiperefresh = view.findViewById(R.id.swipeRefresherLayout)
        initViews()
        initInterstitialAd()
        return view
    }

    override fun onResume() {
        super.onResume()
        // Takes the activity reference again on each resume; the nullable cast stores null if the
        // fragment is detached.
        storiesActivity = activity as AppInstagramFeedsStoriesActivity?
    }

    companion object {
        fun newInstance(userId: String?): UserStoriesFragment {
            val fragment = UserStoriesFragment()
            val args = Bundle()
            // When userId is null, onCreate reads back a null userId.
            args.putString("m", userId)
            fragment.arguments = args
            return fragment
        }
    }
}
