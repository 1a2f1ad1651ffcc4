/*
 * Loads a user's feed page by page through RetrofitApiUtils and shows the items in a three-column
 * grid with pull-to-refresh and load-on-scroll. The fragment and the adapter share one list,
 * feedImageList, which only the observer fills. The observer then notifies the adapter. Three
 * fields drive paging: loadedPageCount, isMoreAvailable and the cursor userMaxId. The observer and
 * the refresh and scroll handlers update them. Call order matters: onAttach casts the host
 * activity, onCreate reads the user id, and onCreateView creates the API helper before initViews
 * sends the first request.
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
import com.tuyenmonkey.mkloader.MKLoader
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_activities.AppInstagramFeedsStoriesActivity
import com.teldevo.hd.free.all.videodownloader.app_activities.AppInstagramViewerActivity
import app.ads.AdLoader
import app.download.adapter.StoryGridAdapter
import app.feed.api.RetrofitApiUtils
import app.listeners.PositionListener
import app.model.FeedItem
import app.feed.response.FeedBundle
import app.util2.AppDownloader
import app.util2.LanguageHelper
import io.reactivex.observers.DisposableObserver

class StoryFeedFragment : Fragment(), PositionListener {
    /**
     * Wraps feedImageList itself, so notifyDataSetChanged in onNext shows newly appended items
     * without building a new adapter.
     */
    var appInstaStoryFeedViewAdapter: StoryGridAdapter? = null
    var downloaderRetrofitApiUtils: RetrofitApiUtils? = null
    /**
     * Created in initViews; the adapter, the observer and onPositionClicked all work on this same
     * instance.
     */
    var feedImageList: ArrayList<FeedItem>? = null
    /**
     * Gates load-on-scroll: a scroll can request a page only while this is true.
     */
    var isMoreAvailable = false
    private var mContext: Context? = null
    private var parentActivity: AppInstagramFeedsStoriesActivity? = null
    /**
     * pastVisiblesItems, totalItemCount and visibleItemCount are recomputed from the layout
     * manager on each downward scroll.
     */
    var pastVisiblesItems = 0
    private lateinit var prLoadingBar: MKLoader
    private lateinit var rvList: RecyclerView
    private lateinit var swiperefresh: SwipeRefreshLayout
    var totalItemCount = 0
    private lateinit var tvNoResult: TextView
    var visibleItemCount = 0
    /**
     * Paging cursor sent with each request: empty asks for the first page, and it is reset to
     * empty by refresh.
     */
    var userMaxId = ""
    var userId: String? = ""

    // Number of pages loaded so far; 0 means the next result replaces the list
    var loadedPageCount = 0

    companion object {
        /**
         * The id is stored under "m", which onCreate reads back.
         */
        fun newInstance(userId: String?): StoryFeedFragment {
            val fragment = StoryFeedFragment()
            val bundle = Bundle()
            bundle.putString("m", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * One observer instance handles the response of every request: the first page, later pages and
     * refreshes.
     */
    private val specificFeedsStoryObserver: DisposableObserver<FeedBundle> =
        object : DisposableObserver<FeedBundle>() {
            override fun onComplete() {
                prLoadingBar.visibility = View.GONE
                swiperefresh.isRefreshing = false
            }

            override fun onError(th: Throwable) {
                swiperefresh.isRefreshing = false
                prLoadingBar.visibility = View.GONE
                // Only a failure on the first page shows the no-result text; a failure on a later
                // page keeps the items already shown.
                if (loadedPageCount == 0) {
                    tvNoResult.visibility = View.VISIBLE
                }
                th.printStackTrace()
            }

            override fun onNext(fullDetailModel: FeedBundle) {
                swiperefresh.isRefreshing = false
                prLoadingBar.visibility = View.GONE
                try {
                    // Example: the first page has 12 items with count 0, so the list is cleared,
                    // 12 are added and the count becomes 1; the next page of 12 is appended,
                    // giving 24.
                    if (fullDetailModel.feed.items.size > 0) {
                        tvNoResult.visibility = View.GONE
                        // loadedPageCount is zero only for the first page or after a
                        // pull-to-refresh, so only that page clears the list; later pages are
                        // appended.
                        if (loadedPageCount == 0) {
                            feedImageList!!.clear()
                        }
                        feedImageList!!.addAll(fullDetailModel.feed.items)
                        loadedPageCount++
                        isMoreAvailable = fullDetailModel.feed.isMore_available
                        // When the response carries no next_max_id, the previous cursor is kept.
                        if (fullDetailModel.feed.next_max_id != null) {
                            userMaxId = fullDetailModel.feed.next_max_id!!
                        }
                    } else {
                        // An empty page stops further scroll loads.
                        isMoreAvailable = false
                        if (loadedPageCount == 0) {
                            tvNoResult.visibility = View.VISIBLE
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Returning here skips notifyDataSetChanged, so a failed update is not
                    // redrawn.
                    return
                }
                appInstaStoryFeedViewAdapter!!.notifyDataSetChanged()
            }
        }

    private fun callForStoriesDetailApi() {
        try {
            // Without a network connection a toast is shown and no request is made, so the
            // spinner and loading bar are cleared here; with pages loaded only scrolling calls
            // this, after clearing isMoreAvailable, so it is set back for the next scroll.
            if (!AppDownloader(mContext!!).isNetworkApplicationAvailable()) {
                AppDownloader.setApplicationToast(
                    mContext!!,
                    getString(R.string.jaserhjklasews)
                )
                swiperefresh.isRefreshing = false
                prLoadingBar.visibility = View.GONE
                // Example: offline with 2 pages loaded, isMoreAvailable is restored to true so
                // scrolling can retry; offline with 0 pages it stays false.
                isMoreAvailable = loadedPageCount > 0
            } else {
                // The safe call makes no request if the helper is null.
                downloaderRetrofitApiUtils?.appGetFullDetailFeed(
                    specificFeedsStoryObserver,
                    userId,
                    userMaxId
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initInterstitialAd() {
        AdLoader.loadAppAdFullScreenAd(mContext!!)
    }

    private fun initViews() {
        feedImageList = ArrayList()
        val gridLayoutManager = GridLayoutManager(parentActivity, 3)
        rvList.layoutManager = gridLayoutManager
        // With nested scrolling disabled, the list's scrolls are not passed on to a scrolling
        // parent.
        rvList.setNestedScrollingEnabled(false)
        appInstaStoryFeedViewAdapter = StoryGridAdapter(mContext!!, feedImageList!!, this)
        rvList.setAdapter(appInstaStoryFeedViewAdapter)
        // The spinner is shown before the first request; the observer's callbacks hide it.
        swiperefresh.isRefreshing = true
        callForStoriesDetailApi()
        swiperefresh.setOnRefreshListener { refreshMethodCall() }
        rvList.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls (dy > 0) can trigger a load.
                if (dy > 0) {
                    visibleItemCount = gridLayoutManager.childCount
                    totalItemCount = gridLayoutManager.itemCount
                    pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition()
                    // Request the next page once the end of the list is reached
                    if (isMoreAvailable) {
                        // Example: 15 attached children, first visible position 9 and 24 items in
                        // total give 15 + 9 = 24 >= 24, so the next page is requested.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            // Cleared before the request so further scroll events cannot start a
                            // second load; onNext sets it again from the response, being offline
                            // sets it back, and an error leaves it false until a refresh.
                            isMoreAvailable = false
                            prLoadingBar.setVisibility(View.VISIBLE)
                            callForStoriesDetailApi()
                        }
                    }
                }
            }
        })
    }

    /**
     * A count of 0 makes the next onNext clear the list, and an empty cursor asks for the first
     * page. Clearing isMoreAvailable blocks scroll loads while the refresh is pending.
     */
    private fun refreshMethodCall() {
        loadedPageCount = 0
        isMoreAvailable = false
        userMaxId = ""
        callForStoriesDetailApi()
    }

    /**
     * The tapped item is identified by its code; the whole list goes under "StoryList", with
     * "Position" fixed at 0 and "Story" at "0". Exceptions are caught and dropped.
     */
    override fun onPositionClicked(i: Int) {
        try {
            val intent = Intent(parentActivity, AppInstagramViewerActivity::class.java)
            intent.putExtra("Code", feedImageList!![i].code + "")
            intent.putExtra("Story", "0")
            intent.putExtra("StoryList", feedImageList)
            intent.putExtra("Position", 0)
            AdLoader.callForAdBeforeNewActivity(
                mContext,
                AdLoader.staticInterstitialAd,
                intent
            )
        } catch (e: Exception) {
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // The cast throws ClassCastException if the host is any other activity; parentActivity is
        // used for the grid, the API helper and intents.
        parentActivity = context as AppInstagramFeedsStoriesActivity
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (arguments != null) {
            // userId stays null if the "m" entry is missing.
            userId = requireArguments().getString("m")
        }
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        LanguageHelper.setDefaultLanguage(parentActivity!!)
        val inflate: View =
            layoutInflater.inflate(R.layout.fragment_app_feeds_story, viewGroup, false)
        // Created before initViews, because initViews sends the first request through this helper.
        downloaderRetrofitApiUtils = RetrofitApiUtils.getAppRetrofitInstance(parentActivity)
        swiperefresh = inflate.findViewById(R.id.swipeRefresherLayout)
        prLoadingBar = inflate.findViewById(R.id.pr_loading_bar)
        tvNoResult = inflate.findViewById(R.id.tvEmptyResults)
        rvList = inflate.findViewById(R.id.rvList)
        initViews()
        initInterstitialAd()
        return inflate
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the host activity on each resume.
        parentActivity = getActivity() as AppInstagramFeedsStoriesActivity?
    }
}
