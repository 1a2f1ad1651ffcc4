package com.teldevo.hd.free.all.videodownloader.app_activities

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider

import c.b.c.i_2

import com.github.chrisbanes.photoview.PhotoView
import com.teldevo.hd.free.all.videodownloader.R

import app.resource.ids.ResourceIds
import app.model.MediaItem
import d.a.a.e_2

import java.io.File

/**
 * Shows one image passed as a parseable "Model" extra, with share and delete actions.
 */
class AppCreationViewerActivity : i_2() {

    private var model: MediaItem? = null

    private fun initViews() {
        // The listeners read the model field when clicked, so they see the value loaded below.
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
                // Load failures are swallowed, leaving the header shown with an empty image view.
                e.c.a.b_2.e(this).m(model!!.imagePath).C(findViewById<PhotoView>(ResourceIds.andExoPlayerView))
            } catch (e: Exception) {
            }
        } else {
            // A missing extra closes the screen at once.
            onBackPressed()
        }
    }

    private fun onItemDeleted(model: MediaItem?) {
        val mDeleteDialog = e_2(this, -1)
        mDeleteDialog.o(getString(R.string.sdrwqwqwwimg))
        mDeleteDialog.m(getString(R.string.are_yousrrimg))
        mDeleteDialog.g(getString(R.string.canceklseds))
        mDeleteDialog.U = ViewerDismissListener()
        mDeleteDialog.q(true)
        mDeleteDialog.k(getString(R.string.delete))
        mDeleteDialog.V = DeleteImageListener(model, this)
        mDeleteDialog.show()
    }

    private fun onItemShared(model: MediaItem?) {
        if (model != null) {
            // The file is exposed through a content URI under the app's provider authority,
            // because a raw file path cannot be shared across apps. The path must fall inside the
            // provider's configured folders, or getUriForFile throws and the share is silently
            // dropped.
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
                i.type = "image/*"
                startActivity(Intent.createChooser(i, "Share Image Using"))
            } catch (e: Exception) {
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_creation_viewer)
        initViews()
    }

    class ViewerDismissListener : e_2.c_2 {
        override fun onClick(sDialog: e_2?) {
            sDialog?.c(true)
        }
    }

    /**
     * The model may be null only if the screen was not closed. Delete is reachable only after a
     * non-null load.
     */
    class DeleteImageListener(
        private val model: MediaItem?,
        private val activity: AppCreationViewerActivity
    ) : e_2.c_2 {

        override fun onClick(sDialog: e_2) {

            sDialog.c(false)

            val videoPath = model!!.imagePath
            val editedVideo = File(videoPath)
            // If the file is already missing, the dialog stays open in its non-dismissed state and
            // the screen does not close.
            if (editedVideo.exists()) {
                editedVideo.delete()
                sDialog.c(true)
                activity.onBackPressed()
            }
        }

    }
}
