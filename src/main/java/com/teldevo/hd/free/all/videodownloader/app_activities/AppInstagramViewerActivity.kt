/*
 * Shows a swipeable pager of Instagram images and videos and saves the item on screen to storage.
 * initViews reads the intent's "Story" extra. A value of "1" turns a list of FeedItem into
 * ImageModel pages, and "2" does the same for a list of MediaItem. Any other value, null included,
 * requests a post's JSON by its "Code" extra, and userInstaObserver builds the pages from the
 * response. The shared imageList and position fields tie the paths together: page listeners keep
 * position current, and downloadThisItem saves imageList[position] once the storage permissions
 * are granted. Page dots are built only on the fetch path.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_adapters.AppInstaViewerPageAdapter
import app.ads.AdLoader
import app.feed.api.InstagramUrls
import app.feed.api.RetrofitApiUtils
import com.teldevo.hd.free.all.videodownloader.app_models.ImageModel
import app.media.response.EdgeList
import app.media.response.GraphqlResponse
import app.feed.model.MediaItem
import app.model.FeedItem
import app.util2.AppDownloader
import app.util2.LanguageHelper
import app.util2.PlatformConstants
import io.reactivex.observers.DisposableObserver

class AppInstagramViewerActivity : AppCompatActivity() {
    var listHighLights: ArrayList<MediaItem>? = null
    /**
     * Set from the adapter's page count in addDotsAccToImagesOrVideos; it bounds the dot-reset
     * loop in that method's page listener.
     */
    var totalDotsCount = 0
    var appInstaViewerPageAdapter: AppInstaViewerPageAdapter? = null
    var detailsViewPager: ViewPager? = null
    var dotsLinearLayout: LinearLayout? = null
    var listImagesStories: ArrayList<FeedItem>? = null
    var imageList: ArrayList<ImageModel>? = null
    var imClose: ImageView? = null
    var imDownload: CardView? = null
    var downloaderRetrofitApiUtils: RetrofitApiUtils? = null
    /**
     * The "Code" extra; fetchAllImages places it between InstagramUrls.APP_POSTDETAILLINK and
     * "?__a=1" to form the request URL.
     */
    var usrUrlCode: String? = null
    var userId: String? = null
    var userStory: String? = null
    /**
     * Index of the page on screen. It starts from the "Position" extra (default 0), each
     * onPageSelected listener overwrites it, and downloadThisItem uses it to pick the item to
     * save.
     */
    var position = 0
    /**
     * Filled only by addDotsAccToImagesOrVideos, which the story and highlight paths never call.
     */
    lateinit var dotsImageView: Array<ImageView?>
    /**
     * Set to "Download" on each download click before the permission check, then passed unchanged
     * as the last argument to AppDownloader.startDownloadApplication.
     */
    var helperDownloader: String = ""

    //Permissions
    var permissions = arrayOf<String>(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageHelper.setDefaultLanguage(this)
        setContentView(R.layout.activity_app_full_details_view)

        // Must follow setContentView, because every findViewById in initViews looks up views in
        // that layout.
        initViews()
        initInterstitialAd()
    }

    private fun initInterstitialAd() {
        AdLoader.loadAppAdFullScreenAd(this)
    }

    private fun initViews() {
        dotsLinearLayout = findViewById(R.id.SliderDots)
        detailsViewPager = findViewById(R.id.vp_view)
        imDownload = findViewById(R.id.imDownload)
        imClose = findViewById(R.id.im_close)
        downloaderRetrofitApiUtils = RetrofitApiUtils.getAppRetrofitInstance(this)

        // Story selects the data source: "1" reads feed items, "2" reads highlight items plus a
        // user id. Position and Code are read in every mode.
        try {
            userStory = intent.getStringExtra("Story")
            if (userStory == "1") {
                listImagesStories = intent.getSerializableExtra("StoryList") as ArrayList<FeedItem>?
            } else if (userStory == "2") {
                listHighLights = intent.getSerializableExtra("StoryList") as ArrayList<MediaItem>?
                userId = intent.getStringExtra("User-Id")
            }
            position = intent.getIntExtra("Position", 0)
            usrUrlCode = intent.getStringExtra("Code")
        } catch (e: Exception) {
            onBackPressed()
        }

        // Created empty here; every path, including the asynchronous observer, appends to this
        // same list, which the adapter and downloadThisItem then read.
        imageList = ArrayList()
        if (userStory == "1") {
            // Each FeedItem becomes one page. media_type 2 marks a video and stores its first
            // video_versions URL. Every item uses its first image candidate as both image and
            // thumbnail. Example: types 1, 2, 1 give pages 0 to 2, and only page 1 is a video.
            if (listImagesStories!!.size > 0) {
                var index = 0
                while (index <= listImagesStories!!.size - 1) {
                    val imageModel = ImageModel()
                    if (listImagesStories!![index].media_type == 2) {
                        imageModel.isVideo = true
                        imageModel.videoUrl = listImagesStories!![index].video_versions[0].url
                    } else {
                        imageModel.isVideo = false
                        imageModel.videoUrl = ""
                    }
                    imageModel.imageUrl = listImagesStories!![index].image_versions2.candidates[0].url
                    imageModel.thumbnail = listImagesStories!![index].image_versions2.candidates[0].url
                    imageModel.id = listImagesStories!![index].id
                    imageList!!.add(imageModel)
                    index++
                }
            }
            appInstaViewerPageAdapter = AppInstaViewerPageAdapter(imageList, this)
            detailsViewPager!!.adapter = appInstaViewerPageAdapter
            // position already holds the intent value, so the pager opens on the tapped item; the
            // listener added afterwards only tracks later swipes, keeping downloads on the visible
            // page.
            detailsViewPager!!.currentItem = position
            detailsViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    this@AppInstagramViewerActivity.position = position
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        } else if (userStory == "2") {
            // A null highlight list returns here, before the pager is filled and before the close
            // and download buttons get their click handlers.
            if (listHighLights == null) {
                return
            }
            if (listHighLights != null && listHighLights!!.size > 0) {
                var index = 0
                while (index <= listHighLights!!.size - 1) {
                    val imageModel = ImageModel()
                    // Same mapping as the story branch, read through MediaItem's camelCase fields.
                    if (listHighLights!![index].mediaType == 2) {
                        imageModel.isVideo = true
                        imageModel.videoUrl = listHighLights!![index].videoVersions[0].url
                    } else {
                        imageModel.isVideo = false
                        imageModel.videoUrl = ""
                    }
                    imageModel.imageUrl = listHighLights!![index].imageVersions2.candidates[0].url
                    imageModel.thumbnail = listHighLights!![index].imageVersions2.candidates[0].url
                    imageModel.id = listHighLights!![index].id
                    imageList!!.add(imageModel)
                    index++
                }
            }
            appInstaViewerPageAdapter = AppInstaViewerPageAdapter(imageList, this)
            detailsViewPager!!.adapter = appInstaViewerPageAdapter
            detailsViewPager!!.currentItem = position
            detailsViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    this@AppInstagramViewerActivity.position = position
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        } else {
            // Neither list mode applies, so the pager stays empty until userInstaObserver receives
            // the post JSON.
            fetchAllImages()
        }
        imDownload!!.setOnClickListener { v: View? ->
            this.helperDownloader = "Download"
            // On API 23 and later the download runs only if both storage permissions are already
            // granted; otherwise it waits for the permission result. Older versions download at
            // once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions(100)
            } else {
                downloadThisItem()
            }
        }
        imClose!!.setOnClickListener { v: View? -> finish() }
    }

    /**
     * Collects the permissions not yet granted. If there are any, it requests them and returns
     * false, and the answer comes back in onRequestPermissionsResult. If none are missing, request
     * code 100 starts the download directly and the method returns true.
     */
    private fun checkPermissions(requestCode: Int): Boolean {
        val permissionsNeeded: MutableList<String> = ArrayList()
        for (permission in permissions) {
            val result = ContextCompat.checkSelfPermission(this, permission)
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission)
            }
        }
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toTypedArray(), requestCode)
            return false
        } else {
            if (requestCode == 100) {
                downloadThisItem()
            }
            return true
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // Only the first grant entry decides. An empty results array, as on a cancelled request,
        // downloads nothing.
        if (requestCode == 100 && grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadThisItem()
        }
    }

    private fun downloadThisItem() {
        // Bounds check on the shared list: with an empty imageList the limit is -1, so even
        // position 0 skips the download.
        if (position <= imageList!!.size - 1) {
            if (imageList!![position] != null) {
                val model: ImageModel = imageList!![position]
                // A video is saved as .mp4 from videoUrl and an image as .png from imageUrl. The
                // file name joins a prefix, the platform constant and the item id, so an image
                // with id 42 ends in "-42.png".
                if (model.isVideo) {
                    val vidUrl = model.videoUrl
                    AppDownloader.startDownloadApplication(
                        vidUrl,
                        AppDownloader.RootDirectoryInsta,
                        this,
                        "Download-Video-" + PlatformConstants.PLATFORM_INSTAGRAM + "-" + model.id + ".mp4",
                        helperDownloader
                    )
                } else {
                    val imgUrl = model.imageUrl
                    AppDownloader.startDownloadApplication(
                        imgUrl,
                        AppDownloader.RootDirectoryInsta,
                        this,
                        "Download-Img-" + PlatformConstants.PLATFORM_INSTAGRAM + "-" + model.id + ".png",
                        helperDownloader
                    )
                }
            }
        }
    }

    private fun fetchAllImages() {
        // Same post URL shape for every code; a null code is concatenated as the text "null".
        val url = InstagramUrls.APP_POSTDETAILLINK + usrUrlCode + "?__a=1"
        try {
            // The progress indicator is shown before the request, and each observer callback hides
            // it again.
            if (downloaderRetrofitApiUtils != null) {
                AppDownloader.showProgress(this)
                downloaderRetrofitApiUtils!!.appCallResult(userInstaObserver, url)
            } else {
                // Without a Retrofit helper no request is made; only a toast appears.
                AppDownloader.setApplicationToast(this, getString(R.string.jaserhjklasews))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //Instagram Main Observer
    private val userInstaObserver = object : DisposableObserver<JsonObject>() {
        override fun onComplete() {
            AppDownloader.hideProgress()
        }

        override fun onError(e: Throwable) {
            AppDownloader.hideProgress()
            e.printStackTrace()
        }

        // Gson parses the whole JSON into GraphqlResponse through ResponseModelTypeToken. An
        // exception from parsing or from a missing field is caught and printed, which leaves the
        // pager without pages.
        override fun onNext(jsonObject: JsonObject) {
            AppDownloader.hideProgress()
            try {

                //create gson response instance
                val data = Gson().fromJson<GraphqlResponse>(
                    jsonObject.toString(),
                    ResponseModelTypeToken().type
                )
                // A non-null edge_sidecar_to_children means a post with several items, and each
                // edge node becomes one page. Without it, the post's own shortcode_media becomes a
                // single page.
                if (data.graphql.shortcode_media.edge_sidecar_to_children != null) {
                    val sidecarToChildren: EdgeList = data.graphql.shortcode_media.edge_sidecar_to_children
                    var index = 0
                    while (index <= sidecarToChildren.edges.size - 1) {
                        val model: ImageModel
                        val mNode = sidecarToChildren.edges[index].node
                        if (mNode.isIs_video) {
                            val url = mNode.video_url
                            // The last entry of display_resources is used as both image and
                            // thumbnail. With three resources, index 2 is taken.
                            val src = mNode.display_resources[mNode.display_resources.size - 1].src
                            val imageModel = ImageModel()
                            imageModel.isVideo = true
                            imageModel.videoUrl = url
                            imageModel.imageUrl = src
                            imageModel.thumbnail = src
                            imageModel.id = mNode.id.toString()
                            model = imageModel
                        } else {
                            val src = mNode.display_resources[mNode.display_resources.size - 1].src
                            val imageModel = ImageModel()
                            imageModel.videoUrl = ""
                            imageModel.isVideo = false
                            imageModel.imageUrl = src
                            imageModel.thumbnail = src
                            imageModel.id = mNode.id.toString()
                            model = imageModel
                        }
                        imageList!!.add(model)
                        index++
                    }
                    // The adapter is built only after the loop fills the list, replacing the empty
                    // pager.
                    appInstaViewerPageAdapter = AppInstaViewerPageAdapter(imageList, this@AppInstagramViewerActivity)
                    detailsViewPager!!.adapter = appInstaViewerPageAdapter
                } else {
                    val isVideo = data.graphql.shortcode_media.isIs_video
                    val model = ImageModel()
                    if (isVideo) {
                        model.isVideo = true
                        val vidUrl = data.graphql.shortcode_media.video_url
                        val src = data.graphql.shortcode_media.display_resources[data.graphql.shortcode_media.display_resources.size - 1].src
                        model.videoUrl = vidUrl
                        model.imageUrl = src
                        model.thumbnail = src
                        model.id = data.graphql.shortcode_media.id.toString()
                    } else {
                        model.videoUrl = ""
                        model.isVideo = false
                        val imgUrl = data.graphql.shortcode_media.display_resources[data.graphql.shortcode_media.display_resources.size - 1].src
                        model.imageUrl = imgUrl
                        model.thumbnail = imgUrl
                        model.id = data.graphql.shortcode_media.id.toString()
                    }
                    imageList!!.add(model)
                    appInstaViewerPageAdapter = AppInstaViewerPageAdapter(imageList, this@AppInstagramViewerActivity)
                    detailsViewPager!!.adapter = appInstaViewerPageAdapter
                }
                // Dots are created only after the adapter exists, since their count comes from it.
                addDotsAccToImagesOrVideos(position)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Adds one dot per adapter page to dotsLinearLayout, highlights the first dot, and registers a
     * listener that repaints the dots and updates position on every page change.
     */
    fun addDotsAccToImagesOrVideos(currentItem: Int) {
        totalDotsCount = appInstaViewerPageAdapter!!.count
        dotsImageView = arrayOfNulls(totalDotsCount)
        if (totalDotsCount > 0) {
            for (i in 0 until totalDotsCount) {
                dotsImageView[i] = ImageView(this)
                dotsImageView[i]!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_active_dot))
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // setMargins takes pixels, so each dot gets 4 px of space on its left and right.
                params.setMargins(4, 0, 4, 0)
                dotsLinearLayout!!.addView(dotsImageView[i], params)
            }
        }
        // The first dot is marked active because this path never sets currentItem, so the pager
        // opens on page 0.
        if (dotsImageView[0] != null) {
            dotsImageView[0]!!.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.active_dot)
            )
        }
        detailsViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Every dot is reset to inactive, then the selected one is highlighted. Example: a
            // swipe to page 2 of 3 clears dots 0 to 2, then activates dot 2, and position becomes
            // 2 for the next download.
            override fun onPageSelected(position: Int) {
                this@AppInstagramViewerActivity.position = position
                for (i in 0 until totalDotsCount) {
                    dotsImageView[i]!!.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@AppInstagramViewerActivity,
                            R.drawable.non_active_dot
                        )
                    )
                }
                if (dotsImageView[position] != null) {
                    dotsImageView[position]!!.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@AppInstagramViewerActivity,
                            R.drawable.active_dot
                        )
                    )
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }
}
