/*
 * Shows an image handed over in the launching intent and offers delete, share through a chooser,
 * or send to one fixed app. initializeViews loads the image and picks the save folder from
 * SaveKeys.WHICH_MODE_SAVED. Deleting removes the file with the image's name from that folder, not
 * the path in the intent, while both share actions use the intent's path. Delete needs
 * confirmation in a dialog: confirm deletes, dismisses and leaves the screen, and cancel goes to
 * DeleteCancelListener.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider

import androidx.appcompat.app.AppCompatActivity

import com.makeramen.roundedimageview.RoundedImageView
import com.teldevo.hd.free.all.videodownloader.R

import app.resource.ids.ResourceIds
import app.model.MediaItem
import app.util2.LanguageHelper
import app.util2.SaveKeys

import cn.pedant.SweetAlert.SweetAlertDialog
import com.bumptech.glide.Glide

import java.io.File

class AppSavedImageViewActivity : AppCompatActivity() ,  View.OnClickListener {
    private var imagePath: String? = null
    private var imageName: String? = null
    /**
     * Folder that delete resolves imageName against; it is assigned only for modes 0 and 1.
     */
    private lateinit var savedFolder: File

    private var mediaItem: MediaItem? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageHelper.setDefaultLanguage(this)
        setContentView(R.layout.activity_saved_image_view)

        initializeViews()
    }

    private fun initializeViews() {
        // Without the "Message" extra the fields stay null and no image is loaded.
        mediaItem = intent.getParcelableExtra("Message")
        if (mediaItem != null) {
            imageName = mediaItem!!.imageName
            Log.d("PAGEsELECTION:", "NW: $imageName")

            imagePath = mediaItem!!.imagePath
            // Glide loads the file in the background and fills the rounded view when it is ready.
            Glide.with(this).load(imagePath)
                .into(findViewById<RoundedImageView>(ResourceIds.imageView))
        }

        // Same two folders the video screen saves into, chosen by mode.
        when (SaveKeys.WHICH_MODE_SAVED) {
            0 -> {
                savedFolder = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
                            + File.separator + "WhatsApp Status App" + File.separator + "WhatsApp Statuses" + File.separator
                )
            }
            1 -> {
                savedFolder = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
                            + File.separator + "WhatsApp Status App" + File.separator + "Business WhatsApp Statuses" + File.separator
                )
            }
        }
        findViewById<ImageView>(ResourceIds.ivBack).setOnClickListener(this)
        findViewById<ConstraintLayout>(ResourceIds.deleteBtn).setOnClickListener(this)
        findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ResourceIds.shareBtn).setOnClickListener(this)
        findViewById<ConstraintLayout>(ResourceIds.shareWhatsBtn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.deleteBtn -> {
                // The cancel action goes to DeleteCancelListener, which only closes the dialog; the
                // confirm action set below deletes.
                val oDialog = SweetAlertDialog(this, -1)
                oDialog.setTitleText(getString(R.string.delete_image))
                oDialog.setContentText(getString(R.string.sure_del_image))
                oDialog.setCancelText(getString(R.string.cancelss))
                oDialog.setCancelClickListener(DeleteCancelListener())
                oDialog.showCancelButton(true)
                oDialog.setConfirmText("Delete")
                // Deletes the image, closes the dialog and leaves the screen
                oDialog.setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                    override fun onClick(sDialog: SweetAlertDialog) {
                        // Deletes by name within savedFolder: with imageName "b.jpg",
                        // savedFolder/b.jpg is removed even if imagePath points somewhere else.
                        deleteSelectedFile(savedFolder, imageName)
                        sDialog.dismissWithAnimation()
                        // Leaves the screen whether or not a file was actually deleted.
                        onBackPressed()
                    }
                })
                oDialog.show()
            }
            R.id.shareBtn -> {
                // Shares the file at the intent's path.
                shareSelectedFile(File(imagePath!!))
            }
            R.id.shareWhatsBtn -> {
                shareSelectedFileUsingWhatsApp(File(imagePath!!))
            }
        }
    }

    private fun shareSelectedFile(file: File?) {
        if (file != null) {
            try {
                val share = Intent(Intent.ACTION_SEND)

                // The URI comes from the same FileProvider authority as the video screen; a file
                // outside its paths makes this throw, and the share is dropped silently.
                share.putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(
                                this, "com.teldevo.hd.free.all.videodownloader",
                                file
                        )
                )
                share.type = "image/*"
                // The chooser offers every app that accepts an image stream.
                startActivity(Intent.createChooser(share, "Share Image Using"))
            } catch (e: Exception) {
            }
        }
    }

    private fun shareSelectedFileUsingWhatsApp(file: File?) {
        if (file != null) {
            try {
                val share = Intent(Intent.ACTION_SEND)
                share.putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(
                                this, "com.teldevo.hd.free.all.videodownloader",
                                file
                        )
                )
                share.type = "image/*"
                // Limits the intent to one package; if that app is missing, startActivity throws
                // into the ignored catch.
                share.setPackage("com.whatsapp")
                startActivity(share)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Does nothing if the folder or the file is missing; a null name makes the File constructor
     * throw, which is caught, and the result of delete is not checked.
     */
    fun deleteSelectedFile(fileMain: File, fileName: String?) {
        try {
            if (fileMain.exists()) {
                val fileFounded = File(fileMain.toString(), fileName)
                if (fileFounded.exists()) {
                    fileFounded.delete()
                }
            }
        } catch (e: Exception) { }
    }
}
