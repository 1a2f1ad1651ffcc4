/*
 * Plays the video given as a string in the "Model" intent extra in an AndExoPlayerView, and closes
 * the screen through onBackPressed when the extra is missing. The player is paused in onPause and
 * released in onDestroy, and any exception the player throws is ignored.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.potyvideo.library.AndExoPlayerView
import com.teldevo.hd.free.all.videodownloader.R

import app.resource.ids.ResourceIds

class AppWebVideoActivity : AppCompatActivity() {

    private var model: String? = null

    private fun initViews() {
        model = intent.getStringExtra("Model")
        Log.d("PathLog:", "initViews: ${model}")
        if (model != null){
            try {
                // The safe call skips playback when the view is not found in the layout.
                findViewById<AndExoPlayerView>(ResourceIds.andExoPlayerView)?.setSource(model)
            } catch (e: Exception) {
            }
        } else {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_web_video)
        initViews()
    }

    override fun onPause() {
        try {
            // The player is paused during pause, and any exception it throws is
            // ignored.
            findViewById<AndExoPlayerView>(ResourceIds.andExoPlayerView)?.pausePlayer()
        } catch (e: Exception) {
        }
        super.onPause()
    }

    override fun onDestroy() {
        try {
            // The player is released before super.onDestroy, while the view can still be
            // found.
            findViewById<AndExoPlayerView>(ResourceIds.andExoPlayerView)?.releasePlayer()
        } catch (e: Exception) {
        }
        super.onDestroy()
    }
}
