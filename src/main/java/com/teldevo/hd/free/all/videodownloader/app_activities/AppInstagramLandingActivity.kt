/*
 * Shows the signed-in user's Instagram story tray as a list and lets the user open one person's
 * stories or save a post's media. onCreate sets the language and layout, then initViews wires the
 * views and fetches the tray through RetrofitApiUtils into allStoriesObserver, which fills the
 * RecyclerView or shows the empty layout. Tapping a row calls userListClick, which hands a
 * feeds-and-stories intent to AdLoader. The save path goes through callForRequiredPermissions
 * (request code 101) or onRequestPermissionsResult into callForDownloadApi, whose JSON reply
 * singleProfileObserver parses and passes to AppUtils downloads. constantForDownload is shared
 * state that decides how much of a multi-item post gets saved.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.tuyenmonkey.mkloader.MKLoader
import com.teldevo.hd.free.all.videodownloader.R
import app.download.adapter.UserListAdapter
import app.ads.AdLoader
import app.feed.api.InstagramUrls
import app.feed.api.RetrofitApiUtils
import app.listeners.UserListClickListener
import app.media.response.EdgeList
import app.media.response.GraphqlResponse
import app.model.reels.ReelMedia
import app.model.stories.StoriesResponse
import app.util2.AppUtils
import app.util2.LanguageHelper
import app.util2.PlatformConstants
import app.util2.PreferencesHelper
import io.reactivex.observers.DisposableObserver

/**
 * Implements UserListClickListener so UserListAdapter can call userListClick when a tray row is
 * tapped.
 */
class AppInstagramLandingActivity : AppCompatActivity(), UserListClickListener {
    /**
     * Both context fields stay null until initViews sets them to this; the many !! uses elsewhere
     * throw if reached earlier.
     */
    var contextActivity: Activity? = null
    private var contextMain: Context? = null
    private lateinit var loaderRv: MKLoader
    private lateinit var recyclerViewUsers: RecyclerView
    /**
     * Null until initViews; both API methods check it before calling.
     */
    private var downloaderRetrofitApiUtils: RetrofitApiUtils? = null
    private var saverPreferencesHelper: PreferencesHelper? = null
    private val imageCode = ""
    /**
     * Compared against "Download" in singleProfileObserver: a match saves every child of a
     * carousel post, any other value saves only the first. It is also passed through to each
     * download call.
     */
    var constantForDownload = ""
    /**
     * Checked one by one in callForRequiredPermissions, so only the missing ones are requested.
     */
    private val userPermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    private lateinit var emptyRvLayout: ConstraintLayout
    private lateinit var emptyAnimation: LottieAnimationView

    /**
     * Receives the story tray. The loader is hidden on every result. A tray of 3 reels shows the
     * list, and a tray of 0 shows emptyRvLayout instead. If building the adapter throws, the error
     * is printed but the list is still made visible.
     */
    private val allStoriesObserver: DisposableObserver<StoriesResponse> = object : DisposableObserver<StoriesResponse>() {
        override fun onNext(storyModel: StoriesResponse) {
            loaderRv.visibility = View.GONE
            if (storyModel.tray.size > 0) {
                try {
                    recyclerViewUsers.adapter = UserListAdapter(
                        contextMain!!, storyModel.tray, this@AppInstagramLandingActivity
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                recyclerViewUsers.visibility = View.VISIBLE
                emptyRvLayout.visibility = View.GONE
            } else {
                recyclerViewUsers.visibility = View.GONE
                emptyRvLayout.visibility = View.VISIBLE
            }
        }

        // Only the loader is hidden here; the list and empty layout keep whatever visibility they
        // had.
        override fun onError(th: Throwable) {
            loaderRv.visibility = View.GONE
            th.printStackTrace()
        }

        override fun onComplete() {}
    }
    /**
     * The post JSON is turned back into a string and re-parsed with Gson into GraphqlResponse,
     * using a TypeToken for the target type.
     */
    private val singleProfileObserver: DisposableObserver<JsonObject> = object : DisposableObserver<JsonObject>() {
        override fun onNext(imageResponseStr: JsonObject) {
            AppUtils.hideProgress()
            try {
                val imageResponse: GraphqlResponse = Gson()
                    .fromJson(imageResponseStr.toString(), object : TypeToken<GraphqlResponse?>() {}.type)
                // A non-null sidecar list means a multi-item post; null means a single photo or
                // video.
                val edgeList: EdgeList? = imageResponse.graphql.shortcode_media.edge_sidecar_to_children
                if (edgeList != null) {
                    val innerList = edgeList.edges
                    val isDownloadAll = (constantForDownload
                            == "Download")
                    if (isDownloadAll) {
                        for (i in innerList.indices) {
                            // Videos are saved from video_url as .mp4. Images use the last entry
                            // of display_resources: with 3 entries, index 2 is taken and saved as
                            // .png.
                            if (innerList[i].node.isIs_video) {
                                AppUtils.startDownloadApplication(
                                    innerList[i].node.video_url, AppUtils.RootDirectoryInsta,
                                    contextActivity!!, "Download-Video-" + PlatformConstants.PLATFORM_INSTAGRAM + "-" + innerList[i].node.id + ".mp4",
                                    constantForDownload
                                )
                            } else {
                                AppUtils.startDownloadApplication(
                                    innerList[i].node.getDisplay_resources()[innerList[i].node.getDisplay_resources().size - 1].src,
                                    AppUtils.RootDirectoryInsta,
                                    contextActivity!!,
                                    "Download-Img-" + PlatformConstants.PLATFORM_INSTAGRAM + "-" + innerList[i].node.id + ".png",
                                    constantForDownload
                                )
                            }
                        }
                    } else {
                        // Only child 0 is saved here. An empty edges list makes this index throw,
                        // and the catch below prints it without downloading anything.
                        if (innerList[0].node.isIs_video) {
                            AppUtils.startDownloadApplication(
                                innerList[0].node.video_url, AppUtils.RootDirectoryInsta,
                                contextActivity!!, "Download-Video-" + PlatformConstants.PLATFORM_INSTAGRAM + "-" + innerList[0].node.id + ".mp4",
                                constantForDownload
                            )
                        } else {
                            AppUtils.startDownloadApplication(
                                innerList[0].node.getDisplay_resources()[innerList[0].node.getDisplay_resources().size - 1].src,
                                AppUtils.RootDirectoryInsta,
                                contextActivity!!,
                                "Download-Img-" + PlatformConstants.PLATFORM_INSTAGRAM + "--" + PlatformConstants.PLATFORM_INSTAGRAM + "-" + innerList[0].node.id + ".png",
                                constantForDownload
                            )
                        }
                    }
                } else {
                    // Single-media post: the same video/image choice is made on shortcode_media
                    // itself.
                    if (imageResponse.graphql.shortcode_media.isIs_video) {
                        AppUtils.startDownloadApplication(
                            imageResponse.graphql.shortcode_media.video_url,
                            AppUtils.RootDirectoryInsta,
                            contextActivity!!,
                            "Download-Video-" + PlatformConstants.PLATFORM_INSTAGRAM + "-" + imageResponse.graphql.shortcode_media.id + ".mp4",
                            constantForDownload
                        )
                    } else {
                        AppUtils.startDownloadApplication(
                            imageResponse.graphql.shortcode_media.getDisplay_resources()[imageResponse.graphql.shortcode_media.getDisplay_resources().size - 1].src,
                            AppUtils.RootDirectoryInsta,
                            contextActivity!!,
                            "Download-Img-" + PlatformConstants.PLATFORM_INSTAGRAM + "-" + imageResponse.graphql.shortcode_media.id + ".png",
                            constantForDownload
                        )
                    }
                }
            } catch (exc: Exception) {
                // Any parse or null-field failure ends handling here. The progress dialog was
                // already hidden at the start of onNext.
                exc.printStackTrace()
            }
        }

        override fun onError(th: Throwable) {
            th.printStackTrace()
        }

        // Hides the progress dialog again once the stream ends.
        override fun onComplete() {
            AppUtils.hideProgress()
        }
    }

    /**
     * Without a network connection it only shows a toast. If the Retrofit helper is null, nothing
     * is requested and the loader stays hidden.
     */
    private fun apiCallForStories() {
        try {
            if (!AppUtils(contextActivity!!).isNetworkApplicationAvailable()) {
                AppUtils.setApplicationToast(contextActivity!!, "No Internet.")
                return
            } else {
                if (downloaderRetrofitApiUtils != null) {
                    loaderRv.visibility = View.VISIBLE
                    downloaderRetrofitApiUtils!!.appGetStories(allStoriesObserver)
                }
            }
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }

    /**
     * Builds the post URL as APP_POSTDETAILLINK + postCode + "?__a=1"; for a postCode of "abc"
     * that is the link followed by "abc?__a=1". The progress dialog is shown before subscribing,
     * and the observer hides it. A null helper gives the no-internet toast instead.
     */
    private fun callForDownloadApi(postCode: String) {
        val stringBuilder: StringBuilder = java.lang.StringBuilder()
        stringBuilder.append(InstagramUrls.APP_POSTDETAILLINK)
        stringBuilder.append(postCode)
        stringBuilder.append("?__a=1")
        val url: String = stringBuilder.toString()
        try {
            if (downloaderRetrofitApiUtils != null) {
                AppUtils.showProgress(contextActivity)
                downloaderRetrofitApiUtils!!.appCallResult(singleProfileObserver, url)
                return
            } else {
                AppUtils.setApplicationToast(
                    contextActivity!!,
                    getString(R.string.no_itnernet)
                )
            }
        } catch (exc: java.lang.Exception) {
            exc.printStackTrace()
        }
    }

    /**
     * Asks only for the storage permissions not yet granted, using requestCode. It
     * returns true only when every permission was already granted.
     */
    private fun callForRequiredPermissions(requestCode: Int): Boolean {
        var allGranted = false
        val deniedPermissionList = java.util.ArrayList<String?>()
        for (item in userPermissions) {
            if (ContextCompat.checkSelfPermission(
                    contextActivity!!,
                    item
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                deniedPermissionList.add(item)
            }
        }
        // When any permission is missing, the system dialog is shown and the method returns false.
        // The outcome arrives in onRequestPermissionsResult with the same request code.
        if (!deniedPermissionList.isEmpty()) {
            run {
                ActivityCompat.requestPermissions(
                    contextActivity!!,
                    deniedPermissionList.toTypedArray<String?>(),
                    requestCode
                )
            }
        } else {
            // All granted already: code 100 needs no follow-up, code 101 starts the download at
            // once, and the method returns true.
            if (requestCode == 100) {
            } else if (requestCode == 101) {
                callForDownloadApi(imageCode)
            }
            allGranted = true
        }
        return allGranted
    }

    private fun initInterstitialAd() {
        // Loads a full-screen ad through AdLoader when the screen is created.
        AdLoader.loadAppAdFullScreenAd(this)
    }

    private fun initViews() {
        // The contexts are set first because every later step here dereferences contextActivity.
        contextMain = this
        contextActivity = this
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(View.OnClickListener { onBackPressed() })
        // The views are bound before apiCallForStories, since the loader is shown there and the
        // observer touches these views.
        recyclerViewUsers = findViewById(R.id.RVUserList)
        loaderRv = findViewById(R.id.loader)
        emptyRvLayout = findViewById(R.id.emptyLayout)
        emptyAnimation = findViewById(R.id.filesAnimation)
        emptyAnimation.loop(true)
        downloaderRetrofitApiUtils = RetrofitApiUtils.getAppRetrofitInstance(contextActivity!!)
        saverPreferencesHelper =
            PreferencesHelper.getPreferencesInstance(contextActivity!!)
        // A span count of 1 lays the tray out as a single column.
        val gridLayoutManager = GridLayoutManager(this, 1)
        recyclerViewUsers.layoutManager = gridLayoutManager
        apiCallForStories()
        // Runtime storage permissions are only requested on Android M and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            callForRequiredPermissions(100)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageHelper.setDefaultLanguage(this)
        setContentView(R.layout.activity_instagram_landing)
        initViews()
        initInterstitialAd()
    }

    override fun onDestroy() {
        // Disposing cancels the stories subscription, so a late response no longer reaches the
        // observer after the activity is gone.
        allStoriesObserver.dispose()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 100 (the startup request) has no follow-up. For 101, only the first grant result is
        // checked: if granted, the download for imageCode begins, otherwise nothing happens.
        if (requestCode == 100) {
        } else if (requestCode == 101) {
            if (!(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

            } else {
                callForDownloadApi(imageCode)
            }
        }
    }

    /**
     * Copies the tapped reel's user pk, full name, username and profile picture URL into string
     * extras. The intent is then passed to AdLoader together with staticInterstitialAd. Any
     * exception, such as a null user field, is printed and the tap does nothing.
     */
    override fun userListClick(position: Int, trayModel: ReelMedia) {
        try {
            val intent: Intent = Intent(
                contextActivity,
                AppInstagramFeedsStoriesActivity::class.java
            )
            intent.putExtra("UserId", trayModel.user.pk.toString() + "")
            intent.putExtra("Name", trayModel.user.full_name.toString() + "")
            intent.putExtra("UserName", trayModel.user.username.toString() + "")
            intent.putExtra("ProfileImage", trayModel.user.profile_pic_url.toString() + "")
            AdLoader.callForAdBeforeNewActivity(
                this,
                AdLoader.staticInterstitialAd,
                intent
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
