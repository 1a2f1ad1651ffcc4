package com.teldevo.hd.free.all.videodownloader.app_activities

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider

import c.b.c.i_2

import com.potyvideo.library.AndExoPlayerView
import com.teldevo.hd.free.all.videodownloader.R

import app.resource.ids.ResourceIds
import app.model.MediaItem
import app.util2.LanguageHelper
import d.a.a.e_2

import java.io.File

/**
 * Video counterpart of the image viewer. It plays the "Model" file and offers share and delete
 * actions.
 */
class AppCreationsPlayerActivity : i_2() {

    private var model: MediaItem? = null

    private fun initViews() {
        findViewById<CardView>(ResourceIds.cvShare).setOnClickListener {
            onItemShared(model)
        }
        findViewById<CardView>(ResourceIds.cvDelete).setOnClickListener {
            onItemDeleted(model)
        }
        findViewById<ImageView>(ResourceIds.ivBack).setOnClickListener {
            onBackPressed()
        }

        model = intent.getParcelableExtra<MediaItem>("Model")
        if (model != null) {
            try {
                findViewById<TextView>(ResourceIds.tvHeader).text = model!!.imageName
                // The field name imagePath holds the video path here. Errors leave the player
                // empty.
                findViewById<AndExoPlayerView>(ResourceIds.andExoPlayerView).setSource(
                    model!!.imagePath
                )
            } catch (e: Exception) {
            }
        } else {
            onBackPressed()
        }
    }

    private fun onItemDeleted(model: MediaItem?) {
        val mDeleteDialog = e_2(this, -1)
        mDeleteDialog.o(getString(R.string.sdrwqwqww))
        mDeleteDialog.m(getString(R.string.are_yousrr))
        mDeleteDialog.g(getString(R.string.canceklseds))
        mDeleteDialog.U = PlayerDismissListener()
        mDeleteDialog.q(true)
        // The confirm button reuses the image title string as its label.
        mDeleteDialog.k(getString(R.string.sdrwqwqwwimg))
        mDeleteDialog.V = DeleteVideoListener(model, this)
        mDeleteDialog.show()
    }

    private fun onItemShared(model: MediaItem?) {
        if (model != null) {
            val videoFile = File(model.imagePath)
            try {
                val i = Intent(Intent.ACTION_SEND)
                i.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(
                        this,
                        "com.teldevo.hd.free.all.videodownloader",
                        videoFile
                    )
                )
                i.type = "video/*"
                startActivity(Intent.createChooser(i, "Share Video Using"))
            } catch (e: Exception) {
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LanguageHelper.setDefaultLanguage(this)
        setContentView(R.layout.activity_app_creations_player)
        initViews()
    }

    class PlayerDismissListener : e_2.c_2 {
        override fun onClick(sDialog: e_2?) {
            sDialog?.c(true)
        }
    }

    class DeleteVideoListener(
        private val model: MediaItem?,
        private val activity: AppCreationsPlayerActivity
    ) : e_2.c_2 {

        override fun onClick(sDialog: e_2) {

            sDialog.c(false)

            val videoPath = model!!.imagePath
            val editedVideo = File(videoPath)
            // A missing file leaves the dialog open and the screen in place.
            if (editedVideo.exists()) {
                editedVideo.delete()
                sDialog.c(true)
                activity.onBackPressed()
            }
        }

    }

    /**
     * Player cleanup runs before super.onDestroy, while the view is still findable. Failures are
     * ignored so teardown always continues.
     */
    override fun onDestroy() {
        try {
            findViewById<AndExoPlayerView>(ResourceIds.andExoPlayerView).b()
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Playback pauses when the screen leaves the foreground. Any error is swallowed so
     * super.onPause is still called.
     */
    override fun onPause() {
        try {
            findViewById<AndExoPlayerView>(ResourceIds.andExoPlayerView).a()
        } catch (e: Exception) {
        }
        super.onPause()
    }
}
