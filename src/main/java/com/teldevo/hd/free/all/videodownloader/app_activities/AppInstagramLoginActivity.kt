/*
 * Signs a user in to Instagram inside a web view, captures the session cookies once the login
 * completes, stores them in preferences and then fetches the account's details before opening the
 * Instagram landing screen. onCreate calls initViews, which loads the login page and makes
 * pull-to-refresh reload it. Every finished page is checked for the sessionid, csrftoken and
 * ds_user_id cookies. When all three exist they are saved under keys suffixed with the account
 * index and again under plain keys, and userStoriesDetails starts the request whose observer
 * stores the profile fields and raises the stored account count.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import androidx.appcompat.app.AppCompatActivity

import com.teldevo.hd.free.all.videodownloader.R

import app.feed.api.InstagramUrls
import app.feed.api.RetrofitApiUtils
import app.feed.response.FeedBundle
import app.util2.AppDownloader
import app.util2.LanguageHelper
import app.util2.PreferencesHelper
import io.reactivex.observers.DisposableObserver

class AppInstagramLoginActivity : AppCompatActivity() {
    /**
     * Full cookie string of the page that last finished loading; onPageFinished sets it and stores
     * it unchanged.
     */
    var cookies: String? = null
    private val TAG = "LoginActivity:"
    var downloaderRetrofitApiUtils: RetrofitApiUtils? = null
    private lateinit var refresherForData: SwipeRefreshLayout
    private var instaWebView: WebView? = null
    /**
     * Suffix for this login's keys, so a value of 2 writes APP_CSRF + "_2". It also sets the
     * back-press behaviour, and onComplete stores it plus one as the account count.
     */
    var usersAccountCount = 0

    private fun initViews() {
        // Must exist before any page finishes, because userStoriesDetails skips the request when
        // it is null.
        downloaderRetrofitApiUtils = RetrofitApiUtils.getAppRetrofitInstance(this)
        refresherForData = findViewById(R.id.swipeRefreshLayout)
        instaWebView = findViewById(R.id.webView)
        // loadInstaWebPage dereferences instaWebView, so it has to run after the lookup above.
        loadInstaWebPage()
        refresherForData.setOnRefreshListener { loadInstaWebPage() }
        // The index is read only when the caller marks this as an added account; otherwise it
        // stays 0.
        if (intent.getBooleanExtra("account_add", false)) {
            usersAccountCount = intent.getIntExtra("account_count", 0)
        }
    }

    /**
     * Returns the value of the first cookie whose "name=value" pair contains cookieName, or null
     * when the site has no cookies or none match.
     */
    fun getCookie(siteName: String?, cookieName: String?): String? {
        var cookieValue: String? = null
        val cookieManager = CookieManager.getInstance()
        val cookies = cookieManager.getCookie(siteName)
        if (cookies != null && cookies.isNotEmpty()) {
            // Pairs after the first keep the leading space from the "; " separator, which the
            // contains check still matches.
            val cookiePairs = cookies.split(";").toTypedArray()
            for (pair in cookiePairs) {
                // The check is a substring match, so a cookie whose name merely contains
                // cookieName can match first.
                if (pair.contains(cookieName!!)) {
                    val nameAndValue = pair.split("=").toTypedArray()
                    // For a pair such as "csrftoken=abc" this yields "abc", the text after the
                    // first '='.
                    cookieValue = nameAndValue[1]
                    break
                }
            }
        }
        return cookieValue
    }

    inner class LoginWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Loads every navigation in this same web view and returns true, so the login flow
            // never leaves the activity.
            view.loadUrl(url)
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun shouldInterceptRequest(
            view: WebView,
            request: WebResourceRequest
        ): WebResourceResponse? {
            return super.shouldInterceptRequest(view, request)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Holds the cookies for the URL that just finished, which includes the three checked
            // below.
            cookies = CookieManager.getInstance().getCookie(url)
            try {
                val sessionId = getCookie(url, "sessionid")
                val csrf = getCookie(url, "csrftoken")
                val userId = getCookie(url, "ds_user_id")
                // Until all three cookies are present nothing is stored, and the check runs again
                // on the next finished page.
                if (sessionId != null && csrf != null && userId != null) {
                    PreferencesHelper.getPreferencesInstance(this@AppInstagramLoginActivity)
                        .putString(
                            PreferencesHelper.APP_COOKIES + "_" + usersAccountCount,
                            cookies
                        )
                    PreferencesHelper.getPreferencesInstance(this@AppInstagramLoginActivity)
                        .putString(PreferencesHelper.APP_CSRF + "_" + usersAccountCount, csrf)
                    PreferencesHelper.getPreferencesInstance(this@AppInstagramLoginActivity)
                        .putString(
                            PreferencesHelper.APP_SESSIONID + "_" + usersAccountCount,
                            sessionId
                        )
                    PreferencesHelper.getPreferencesInstance(this@AppInstagramLoginActivity)
                        .putString(PreferencesHelper.APP_USERID + "_" + usersAccountCount, userId)
                    // The plain keys describe the current account and are overwritten on each
                    // login; userStoriesDetails reads APP_USERID from them.
                    PreferencesHelper.getPreferencesInstance(this@AppInstagramLoginActivity)
                        .putString(PreferencesHelper.APP_COOKIES, cookies)
                    PreferencesHelper.getPreferencesInstance(this@AppInstagramLoginActivity)
                        .putString(PreferencesHelper.APP_CSRF, csrf)
                    PreferencesHelper.getPreferencesInstance(this@AppInstagramLoginActivity)
                        .putString(PreferencesHelper.APP_SESSIONID, sessionId)
                    PreferencesHelper.getPreferencesInstance(this@AppInstagramLoginActivity)
                        .putString(PreferencesHelper.APP_USERID, userId)
                    PreferencesHelper.getPreferencesInstance(this@AppInstagramLoginActivity)
                        .putBoolean(PreferencesHelper.APP_ISINSTALOGIN, true)
                    view.destroy()
                    // Has to follow the writes above, because the request takes the user id from
                    // the plain APP_USERID key.
                    userStoriesDetails()
                }
            } catch (e: Exception) {
                // A failure here is only printed, and the user stays on the current page.
                e.printStackTrace()
            }
        }

        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
        }
    }

    fun loadInstaWebPage() {
        // Each load resets the view: JavaScript on, cache cleared and the login client attached.
        instaWebView!!.settings.javaScriptEnabled = true
        instaWebView!!.clearCache(true)
        instaWebView!!.setWebViewClient(LoginWebViewClient())
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        // Clearing all cookies means an earlier session cannot satisfy the cookie check before the
        // user signs in again.
        cookieManager.removeAllCookie()
        instaWebView!!.loadUrl(InstagramUrls.APP_LOGINURL)
        instaWebView!!.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The refresh spinner shows while loading is incomplete, so progress 60 shows it
                // and 100 hides it.
                refresherForData.isRefreshing = newProgress != 100
            }
        })
    }

    @SuppressLint("NewApi")
    override fun onBackPressed() {
        // When adding another account, back returns to AppLandingActivity; on a first login it
        // closes every activity in the task.
        if (usersAccountCount > 0) {
            startActivity(Intent(this, AppLandingActivity::class.java))
            finish()
        } else {
            finish()
            finishAffinity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageHelper.setDefaultLanguage(this)
        setContentView(R.layout.activity_app_instagram_login)
        initViews()
    }

    /**
     * A single observer is created per activity, and userStoriesDetails passes it to the details
     * request.
     */
    private val userStoriesObserver: DisposableObserver<FeedBundle> = object : DisposableObserver<FeedBundle>() {
        // The login is already stored and the web view gone, so a failed details request goes on
        // to the landing screen as a completed one does.
        override fun onError(e: Throwable) {
            Log.d(TAG, " onError " + e.localizedMessage)
            e.printStackTrace()
            onComplete()
        }

        // The account count is raised once the details request ends, whether it completed or
        // failed, since the login itself is stored.
        override fun onComplete() {
            AppDownloader.hideProgress()
            Log.d(TAG, " onComplete " + (usersAccountCount + 1))
            PreferencesHelper.getPreferencesInstance(this@AppInstagramLoginActivity)
                .putInt(PreferencesHelper.APP_ACCOUNT_COUNT, usersAccountCount + 1)
            val intent =
                Intent(this@AppInstagramLoginActivity, AppInstagramLandingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The web view was already destroyed in onPageFinished before the request started.
            instaWebView!!.destroy()
            // The activity is finished before the landing screen starts, so back from there does
            // not return to the login page.
            finish()
            startActivity(intent)
        }

        override fun onNext(fullDetailModel: FeedBundle) {
            Log.d(TAG, " onNext " + fullDetailModel.user_detail?.user?.full_name)
            try {
                // The fields below are read without null checks. A missing part of the user path
                // throws, the catch prints it, and writes made before that point remain.
                val preferencesHelper = PreferencesHelper.getPreferencesInstance(
                    this@AppInstagramLoginActivity
                )
                preferencesHelper.putString(
                    PreferencesHelper.APP_FULLNAME + "_" + usersAccountCount,
                    fullDetailModel.user_detail.user.full_name
                )
                preferencesHelper.putString(
                    PreferencesHelper.APP_USERNAME + "_" + usersAccountCount,
                    fullDetailModel.user_detail.user.username
                )
                preferencesHelper.putString(
                    PreferencesHelper.APP_PROFILEIMAGEURL + "_" + usersAccountCount,
                    fullDetailModel.user_detail.user.hdProfileModel.url
                )
                // Plain-key copies of the profile for the current account, matching the plain
                // login keys.
                preferencesHelper.putString(
                    PreferencesHelper.APP_FULLNAME,
                    fullDetailModel.user_detail.user.full_name
                )
                preferencesHelper.putString(
                    PreferencesHelper.APP_USERNAME,
                    fullDetailModel.user_detail.user.username
                )
                preferencesHelper.putString(
                    PreferencesHelper.APP_PROFILEIMAGEURL,
                    fullDetailModel.user_detail.user.hdProfileModel.url
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun userStoriesDetails() {
        try {
            // Without a network only a toast is shown, so no observer callback runs, the account
            // count is not raised and no navigation happens.
            if (!AppDownloader(this).isNetworkApplicationAvailable()) {
                AppDownloader.setApplicationToast(
                    this, getString(R.string.jaserhjklasews)
                )
            } else {
                if (downloaderRetrofitApiUtils != null) {
                    // The progress shown here is hidden in onComplete, which onError also reaches.
                    AppDownloader.showProgress(this)
                    // The user id passed here is the one just stored under the plain key.
                    downloaderRetrofitApiUtils!!.appGetFullDetailFeed(
                        userStoriesObserver, PreferencesHelper.getPreferencesInstance(
                            this
                        ).getString(PreferencesHelper.APP_USERID), "")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
