/*
 * Lists downloads in progress from the shared AppAllPlatformsActivity.list through
 * ProgressAdapter. Visibility switches between the recycler and the empty layout by that list's
 * size. The adapter reports cancels and finishes through a DownloadListener. Each callback logs
 * its own list's size next to the shared list's size, then rechecks visibility. Back simply
 * finishes the activity.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.app.DownloadManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.appcompat.app.AppCompatActivity

import com.teldevo.hd.free.all.videodownloader.R

import app.resource.ids.ResourceIds
import app.ads.AdLoader
import app.download.adapter.ProgressAdapter
import app.listeners.DownloadListener
import app.model.DownloadItem
import app.util2.LanguageHelper

class AppDownloadProgressActivity : AppCompatActivity() {

    private val TAG = "DownloadProgress:"
    /**
     * Obtained from the system download service in initViews.
     */
    private lateinit var manager: DownloadManager
    private fun initViews() {
        findViewById<ImageView>(ResourceIds.ivBack).setOnClickListener {
            onBackPressed()
        }
        manager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        findViewById<RecyclerView>(ResourceIds.recyclerView).layoutManager =
            GridLayoutManager(this, 1)
        // The adapter receives AppAllPlatformsActivity.list, the same list checkForListSize
        // measures.
        val progressAdapter = ProgressAdapter(this, AppAllPlatformsActivity.list,object: DownloadListener{
            override fun onDownloadingCancelled(list: ArrayList<DownloadItem>?) {
                // A null list from the adapter skips both the log and the visibility check.
                if(list!=null){
                    // Logs e.g. " onDownloadingCancelled: 2 , 1" for a callback list of 2 and a
                    // shared list of 1.
                    Log.d(TAG, StringBuilder(" onDownloadingCancelled: ").append(list.size).append(" , ").append(AppAllPlatformsActivity.list.size).toString())
                  checkForListSize()
                }
            }

            override fun onDownloadingFinished(list: ArrayList<DownloadItem>?) {
                if(list!=null){
                    Log.d(TAG, StringBuilder(" onDownloadingFinished: ").append(list.size).append(" , ").append(AppAllPlatformsActivity.list.size).toString())
                    checkForListSize()
                }
            }
        })
        findViewById<RecyclerView>(ResourceIds.recyclerView).adapter =
            progressAdapter
        // Initial check, so the empty layout appears at once when nothing is downloading.
        checkForListSize()
    }
    /**
     * Switches between the recycler and the empty layout. It runs on open and after a cancel or
     * finish callback.
     */
    private fun checkForListSize(){
        // Reads the shared list, not the callback's list, so the result follows whatever the
        // shared list holds at that moment.
        if (AppAllPlatformsActivity.list.size > 0) {
            findViewById<RecyclerView>(ResourceIds.recyclerView).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(ResourceIds.emptyLayout).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(ResourceIds.recyclerView).visibility = View.GONE
            findViewById<ConstraintLayout>(ResourceIds.emptyLayout).visibility = View.VISIBLE

        }
    }
    private fun initBannerAds() {
        val mContainer = findViewById<LinearLayout>(R.id.bannerContainer)
        AdLoader.loadAppAdMobBanner(this, mContainer)
    }
    /**
     * Finishes directly instead of using the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LanguageHelper.setDefaultLanguage(this)
        setContentView(R.layout.activity_app_download_progress)
        // Views and adapter are set up before the banner is loaded.
        initViews()
        initBannerAds()

    }
}
