/*
 * Plays one saved video received through the launching intent and offers back, delete, share and
 * direct-share actions on it. initializeViews reads the MediaItem extra into videoName and
 * videoPath, picks savedFolder from SaveKeys.WHICH_MODE_SAVED and gives the path to the player
 * view. Every button click goes through onClick: sharing turns videoPath into a FileProvider
 * content URI, while deleting looks up videoName inside savedFolder. Both actions therefore depend
 * on the fields initializeViews filled in. onPause pauses the player and onDestroy releases it.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import app.model.MediaItem
import app.resource.ids.ResourceIds
import app.util2.LanguageHelper
import app.util2.SaveKeys
import androidx.appcompat.app.AppCompatActivity
import com.potyvideo.library.AndExoPlayerView
import com.teldevo.hd.free.all.videodownloader.R
import cn.pedant.SweetAlert.SweetAlertDialog
import java.io.File

class AppSavedVideoViewActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Read from the "Message" extra; if the extra is absent it stays null, and so do videoName and
     * videoPath.
     */
    private var mediaItem: MediaItem? = null
    /**
     * Used only as a child name under savedFolder when deleting, not as a full path.
     */
    private var videoName: String? = null
    /**
     * Full path used for playback and for both share actions.
     */
    private var videoPath: String? = null
    private lateinit var savedFolder: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so whatever it changes is already in place when the layout
        // is inflated.
        LanguageHelper.setDefaultLanguage(this)
        setContentView(R.layout.activity_saved_video_view)
        initializeViews()
    }

    private fun initializeViews() {
        mediaItem = intent.getParcelableExtra("Message")
        if (mediaItem != null) {
            videoName = mediaItem!!.imageName
            Log.d("PAGEsELECTION:","NW: $videoName")
            videoPath = mediaItem!!.imagePath
        }

        /**_____________INITIALIZE_CLICK_LISTENERS__________*/

        findViewById<ImageView>(ResourceIds.ivBack).setOnClickListener(this)
        findViewById<ConstraintLayout>(ResourceIds.deleteBtn).setOnClickListener(this)
        findViewById<ConstraintLayout>(ResourceIds.shareBtn).setOnClickListener(this)
        findViewById<ConstraintLayout>(ResourceIds.shareWhatsBtn).setOnClickListener(this)

        // Only modes 0 and 1 set savedFolder; any other value leaves it uninitialized, so
        // confirming a delete would throw UninitializedPropertyAccessException.
        when (SaveKeys.WHICH_MODE_SAVED) {
            0 ->{
                val builder = StringBuilder()
                // Mode 0 yields <public Downloads>/WhatsApp Status App/WhatsApp Statuses/; File
                // drops the trailing separator when it normalises the path.
                builder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath)
                builder.append(File.separator)
                builder.append("WhatsApp Status App")
                builder.append(File.separator)
                builder.append("WhatsApp Statuses")
                builder.append(File.separator)
                savedFolder = File(builder.toString())
            }

            // Same as mode 0 except for the last folder name.
            1 ->{
                val builder = StringBuilder()
                builder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath)
                builder.append(File.separator)
                builder.append("WhatsApp Status App")
                builder.append(File.separator)
                builder.append("Business WhatsApp Statuses")
                builder.append(File.separator)
                savedFolder = File(builder.toString())
            }
        }

        /**_____________SET_EXOPLAYER__________*/

        findViewById<AndExoPlayerView>(ResourceIds.playerView).setSource(videoPath)


    }

    /**
     * getUriForFile throws IllegalArgumentException unless the authority matches a declared
     * provider whose paths cover the file; the catch turns that into a silent no-op. The chooser
     * lets the user pick any app that accepts video.
     */
    private fun shareSelectedFile(file: File?) {
        if (file != null) {
            try {
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.teldevo.hd.free.all.videodownloader", file))
                intent.type = "video/*"
                startActivity(Intent.createChooser(intent, "Share Video Using"))
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Builds the same content URI as shareSelectedFile but fixes the target package and skips the
     * chooser; if that app is missing, ActivityNotFoundException is swallowed and nothing happens.
     */
    private fun shareSelectedFileUsingWhatsApp(file: File?) {
        if (file != null) {
            try {
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(this, "com.teldevo.hd.free.all.videodownloader", file)
                )
                intent.type = "video/*"
                intent.setPackage("com.whatsapp")
                startActivity(intent)
            } catch (ignored: Exception) {
            }
        }
    }


    /**
     * Releases the player before super.onDestroy; any failure, such as the view not being found,
     * is ignored.
     */
    override fun onDestroy() {
        try {
            findViewById<AndExoPlayerView>(ResourceIds.playerView).releasePlayer()
        } catch (e: Exception) {
        }

        super.onDestroy()
    }

    /**
     * Pauses playback whenever the screen leaves the foreground, before super.onPause.
     */
    override fun onPause() {
        try {
            findViewById<AndExoPlayerView>(ResourceIds.playerView).pausePlayer()
        } catch (e: Exception) {
        }

        super.onPause()
    }


    /**
     * Deletes only when both the folder and the child file exist, and ignores the result of
     * delete(). A null fileName makes the File(String, String) constructor throw
     * NullPointerException, which the catch absorbs.
     */
    fun deleteSelectedFile(fileMain: File, fileName: String?) {
        try {
            if (fileMain.exists()) {
                val fileToDelete = File(fileMain.toString(), fileName)
                if (fileToDelete.exists()) {
                    fileToDelete.delete()
                }
            }
        } catch (ignored: Exception) {
        }
    }


    override fun onClick(view: View?) {
        when (view?.id) {
            /**_____________BACK_CLICK__________*/
            R.id.ivBack ->
            {
                onBackPressed()
            }

            R.id.deleteBtn ->
            {
                // The cancel action goes to DeleteCancelListener; the confirm action deletes,
                // closes the dialog and leaves the screen.
                val confirmDialog = SweetAlertDialog(this, -1)
                confirmDialog.setTitleText(getString(R.string.delete_video))
                confirmDialog.setContentText(getString(R.string.sure_del_video))
                confirmDialog.setCancelText(getString(R.string.cancelss))
                confirmDialog.setCancelClickListener(DeleteCancelListener())
                confirmDialog.showCancelButton(true)
                confirmDialog.setConfirmText(getString(R.string.delete))
                confirmDialog.setConfirmClickListener { sDialog: SweetAlertDialog ->
                    deleteSelectedFile(savedFolder, videoName)
                    sDialog.dismissWithAnimation()
                    onBackPressed()
                }
                confirmDialog.show()
            }

            R.id.shareBtn ->
            {
                // Shares the file at the full videoPath, not the savedFolder/videoName pair used
                // for deleting.
                shareSelectedFile(File(videoPath!!))
            }

            R.id.shareWhatsBtn ->
            {
                shareSelectedFileUsingWhatsApp(File(videoPath!!))
            }
        }
    }
}
