/*
 * Shows one image passed as the "Model" extra in a zoomable PhotoView loaded through Glide, with
 * share and delete actions. Share wraps the file in a FileProvider content URI and hands it to a
 * chooser. Delete opens a dialog whose confirm listener removes the file and leaves the screen.
 * Without a model the screen closes at once. The click lambdas read the model field at click time,
 * so attaching them before the field is set works.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.teldevo.hd.free.all.videodownloader.R

import app.resource.ids.ResourceIds
import app.model.MediaItem
import cn.pedant.SweetAlert.SweetAlertDialog

import java.io.File

class AppCreationViewerActivity : AppCompatActivity() {

    /**
     * Filled from the intent in initViews; if it stays null the activity goes back immediately.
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
            // Any failure while setting the header or loading the image is swallowed, leaving the
            // screen as far as it got.
            try {
                findViewById<TextView>(ResourceIds.tvHeader).text = model!!.imageName
                Glide.with(this).load(model!!.imagePath).into(findViewById<PhotoView>(ResourceIds.andExoPlayerView))
            } catch (e: Exception) {
            }
        } else {
            onBackPressed()
        }
    }

    /**
     * Only builds and shows the dialog; the file is removed by DeleteImageListener on confirm.
     */
    private fun onItemDeleted(model: MediaItem?) {
        val mDeleteDialog = SweetAlertDialog(this, -1)
        mDeleteDialog.setTitleText(getString(R.string.sdrwqwqwwimg))
        mDeleteDialog.setContentText(getString(R.string.are_yousrrimg))
        mDeleteDialog.setCancelText(getString(R.string.canceklseds))
        mDeleteDialog.setCancelClickListener(ViewerDismissListener())
        mDeleteDialog.showCancelButton(true)
        mDeleteDialog.setConfirmText(getString(R.string.delete))
        mDeleteDialog.setConfirmClickListener(DeleteImageListener(model, this))
        mDeleteDialog.show()
    }

    private fun onItemShared(model: MediaItem?) {
        // A null model makes sharing do nothing.
        if (model != null) {
            val imageFile = File(model.imagePath)
            try {
                val i = Intent(Intent.ACTION_SEND)
                // getUriForFile throws when the file lies outside the provider's configured paths;
                // the catch below then skips sharing silently.
                i.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(
                        this,
                        "com.teldevo.hd.free.all.videodownloader",
                        imageFile
                    )
                )
                // A wildcard image type lets the chooser offer any app that accepts images.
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

    /**
     * Cancel only closes the dialog.
     */
    class ViewerDismissListener : SweetAlertDialog.OnSweetClickListener {
        override fun onClick(sDialog: SweetAlertDialog?) {
            sDialog?.cancel()
        }
    }

    /**
     * Requires a non-null model; the !! below throws otherwise.
     */
    class DeleteImageListener(
        private val model: MediaItem?,
        private val activity: AppCreationViewerActivity
    ) : SweetAlertDialog.OnSweetClickListener {

        override fun onClick(sDialog: SweetAlertDialog) {

            // The dismiss animation starts before the file check, whether or not the file exists.
            sDialog.dismissWithAnimation()

            val imagePath = model!!.imagePath
            val imageFile = File(imagePath)
            // If the file is already missing, the dialog closes but the screen does not.
            if (imageFile.exists()) {
                imageFile.delete()
                sDialog.cancel()
                activity.onBackPressed()
            }
        }

    }
}
