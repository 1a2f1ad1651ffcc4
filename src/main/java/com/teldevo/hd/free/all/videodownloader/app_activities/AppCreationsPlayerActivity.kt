/*
 * Plays one video passed as the "Model" extra in an AndExoPlayerView, with share and delete
 * actions like the image viewer. Share sends a FileProvider URI of the file through a chooser
 * typed as video. Delete confirms through a dialog whose listener removes the file and leaves. The
 * player is paused in onPause and released in onDestroy; both calls swallow any exception, so a
 * missing view or player cannot stop the lifecycle methods. With no model the screen closes at
 * once.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider

import androidx.appcompat.app.AppCompatActivity

import com.potyvideo.library.AndExoPlayerView
import com.teldevo.hd.free.all.videodownloader.R

import app.resource.ids.ResourceIds
import app.model.MediaItem
import app.util2.LanguageHelper
import cn.pedant.SweetAlert.SweetAlertDialog

import java.io.File

class AppCreationsPlayerActivity : AppCompatActivity() {

    /**
     * Set in initViews; the click lambdas read it at click time, and a null value makes the screen
     * go back.
     */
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
            // Errors from setting the header or the player source are swallowed; the screen stays
            // open.
            try {
                findViewById<TextView>(ResourceIds.tvHeader).text = model!!.imageName
                // The video path comes from the model's imagePath field.
                findViewById<AndExoPlayerView>(ResourceIds.andExoPlayerView).setSource(
                    model!!.imagePath
                )
            } catch (e: Exception) {
            }
        } else {
            onBackPressed()
        }
    }

    /**
     * Only shows the dialog; deletion happens in DeleteVideoListener on confirm.
     */
    private fun onItemDeleted(model: MediaItem?) {
        val mDeleteDialog = SweetAlertDialog(this, -1)
        mDeleteDialog.setTitleText(getString(R.string.sdrwqwqww))
        mDeleteDialog.setContentText(getString(R.string.are_yousrr))
        mDeleteDialog.setCancelText(getString(R.string.canceklseds))
        mDeleteDialog.setCancelClickListener(PlayerDismissListener())
        mDeleteDialog.showCancelButton(true)
        mDeleteDialog.setConfirmText(getString(R.string.sdrwqwqwwimg))
        mDeleteDialog.setConfirmClickListener(DeleteVideoListener(model, this))
        mDeleteDialog.show()
    }

    private fun onItemShared(model: MediaItem?) {
        // A null model makes sharing do nothing.
        if (model != null) {
            val videoFile = File(model.imagePath)
            try {
                val i = Intent(Intent.ACTION_SEND)
                // Files outside the provider's configured paths make getUriForFile throw, and the
                // catch below drops the share.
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

    /**
     * Cancel only closes the dialog.
     */
    class PlayerDismissListener : SweetAlertDialog.OnSweetClickListener {
        override fun onClick(sDialog: SweetAlertDialog?) {
            sDialog?.cancel()
        }
    }

    /**
     * Requires a non-null model; the !! below throws otherwise.
     */
    class DeleteVideoListener(
        private val model: MediaItem?,
        private val activity: AppCreationsPlayerActivity
    ) : SweetAlertDialog.OnSweetClickListener {

        override fun onClick(sDialog: SweetAlertDialog) {

            // The dismiss animation starts first, even when the file turns out to be missing.
            sDialog.dismissWithAnimation()

            val videoPath = model!!.imagePath
            val videoFile = File(videoPath)
            // A missing file closes the dialog but leaves the screen in place.
            if (videoFile.exists()) {
                videoFile.delete()
                sDialog.cancel()
                activity.onBackPressed()
            }
        }

    }

    /**
     * Releases the player before super.onDestroy, so it does not outlive the screen.
     */
    override fun onDestroy() {
        try {
            findViewById<AndExoPlayerView>(ResourceIds.andExoPlayerView).releasePlayer()
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Pauses playback whenever the screen leaves the foreground, before super.onPause.
     */
    override fun onPause() {
        try {
            findViewById<AndExoPlayerView>(ResourceIds.andExoPlayerView).pausePlayer()
        } catch (e: Exception) {
        }
        super.onPause()
    }
}
