/*
 * Plays a video handed over in the launching intent and lets the user save a copy into a folder
 * under public Downloads, share it through a chooser, or send it to one fixed app. On each resume,
 * if read and write storage are granted, it rebuilds the list of file names already in that
 * folder. Otherwise it requests both permissions at most once per visit, and a grant rebuilds the
 * list. The save, share and send buttons compare the video's name with that list. A name already
 * present goes straight to sharing; any other name is copied first and then shared as chosen by
 * the shouldShare flags.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import org.apache.commons.io.FileUtils

import com.potyvideo.library.AndExoPlayerView
import com.teldevo.hd.free.all.videodownloader.R

import app.resource.ids.ResourceIds
import app.model.MediaItem
import app.util2.LanguageHelper
import app.util2.SaveKeys

import java.io.File

class AppSaveVideoViewActivity : AppCompatActivity() ,  View.OnClickListener {
    /**
     * Path and name come from the intent's MediaItem and stay null when the extra is absent.
     */
    private var videoPath: String? = null
    private var videoName: String? = null
    private var mediaItem: MediaItem? = null
    private lateinit var mainFile: File
    /**
     * Folder entries from the last listing; savedFilesCount mirrors its size and stays at its old
     * value if a later listing fails.
     */
    private lateinit var savedFiles: Array<File>
    private var savedFilesCount = 0
    /**
     * Rebuilt from scratch by every fillDownloadedVideosList call; the names are what onClick
     * compares with videoName to choose between copying and sharing.
     */
    var listDownloaded: ArrayList<MediaItem> = arrayListOf()
    var listDownloadedNames: ArrayList<String> = arrayListOf()
    /**
     * Set by onClick just before downloadSelectedVideo, which reads them after the copy to pick a
     * follow-up; save sets both false, so nothing is shared after saving.
     */
    private var shouldShare = false
    private var shouldShareWhatsapp = false
    /** Storage was asked for on this visit; the resume after the answer does not ask again. */
    private var storageAsked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageHelper.setDefaultLanguage(this)
        setContentView(R.layout.activity_save_video_view)

        initializeViews()
    }

    private fun initializeViews() {
        // Without the "Message" extra, the path and name stay null and the player is given a null
        // source.
        mediaItem = intent.getParcelableExtra("Message")
        if (mediaItem != null) {
            videoName = mediaItem!!.imageName
            Log.d("PAGEsELECTION:", "NW: $videoName")

            videoPath = mediaItem!!.imagePath

        }

        findViewById<ImageView>(ResourceIds.ivBack).setOnClickListener(this)
        findViewById<ConstraintLayout>(ResourceIds.downloadBtn).setOnClickListener(this)
        findViewById<ConstraintLayout>(ResourceIds.shareBtn).setOnClickListener(this)
        findViewById<ConstraintLayout>(ResourceIds.shareWhatsBtn)
            .setOnClickListener(this)
        findViewById<AndExoPlayerView>(ResourceIds.playerView)
            .setSource(videoPath)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.downloadBtn -> {
                shouldShare = false
                shouldShareWhatsapp = false
                // The match is by file name only, so a different file with the same name in the
                // folder counts as saved; for example, viewing "a.mp4" while "a.mp4" exists shows
                // the toast and copies nothing.
                if (listDownloadedNames.contains(videoName)) {
                    Toast.makeText(
                        this,
                        getString(R.string.vidfsidids),
                        Toast.LENGTH_SHORT
                    ).show()
                } else downloadSelectedVideo()
            }
            R.id.shareBtn -> {
                shouldShare = true
                shouldShareWhatsapp = false
                if (listDownloadedNames.contains(videoName))
                    // Shares the viewed path itself, not the copy in the save folder.
                    shareSelectedFile(File(videoPath!!))
                else downloadSelectedVideo()
            }
            R.id.shareWhatsBtn -> {
                shouldShare = false
                shouldShareWhatsapp = true
                if (listDownloadedNames.contains(videoName))
                    shareSelectedFileUsingWhatsApp(File(videoPath!!))
                else downloadSelectedVideo()

            }
        }
    }

    private fun downloadSelectedVideo() {
        try {
            // mainFile is set only by fillDownloadedVideosList; if that has not run, this access
            // throws into the catch below, so nothing is copied.
            val file = File(mainFile, videoName.toString())
            // Copy the viewed video into the save folder
            FileUtils.copyFile(File(videoPath), file, true)
            Toast.makeText(this, getString(R.string.eiwerwerewer), Toast.LENGTH_LONG).show()
            // Refreshing the list makes a later tap on the same video find its name and skip the
            // copy.
            fillDownloadedVideosList()
            Log.d("PAGEsELECTION:", "APPW: $videoName")
            // Shares the new copy in the save folder rather than the viewed path.
            if (shouldShare)
                shareSelectedFile(file)
            if (shouldShareWhatsapp)
                shareSelectedFileUsingWhatsApp(file)
        } catch (e: Exception) {
            e.printStackTrace()
            // No save folder (storage not granted or not mounted) or the copy failed.
            Toast.makeText(this, "Video not saved.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        // Frees the player; any exception, such as a missing view, is ignored.
        try { findViewById<AndExoPlayerView>(ResourceIds.playerView).releasePlayer() }catch (e: Exception){}
        super.onDestroy()
    }
    override fun onPause() {
        // Stops playback while the screen is not in the foreground.
        try { findViewById<AndExoPlayerView>(ResourceIds.playerView).pausePlayer() }catch (e: Exception){}
        super.onPause()
    }
    private fun fillDownloadedVideosList() {
        // Clearing first means that unmounted storage or any failure below leaves both lists
        // empty.
        listDownloadedNames.clear()
        listDownloaded.clear()
        try {
            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                Log.d("STATUSAPP: ", " File :No ")
                Toast.makeText(this, "Storage Empty", Toast.LENGTH_SHORT).show()
            } else {
                // Only modes 0 and 1 assign mainFile; any other value leaves it as it was, or
                // unset on a first call, and the outer catch absorbs the resulting exception.
                when (SaveKeys.WHICH_MODE_SAVE) {
                    0 -> {
                        mainFile = File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
                                    + File.separator + "WhatsApp Status App" + File.separator + "WhatsApp Statuses" + File.separator
                        )
                    }
                    1 -> {
                        mainFile = File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
                                    + File.separator + "WhatsApp Status App" + File.separator + "Business WhatsApp Statuses" + File.separator
                        )
                    }
                }
                // mkdir creates only the last folder and its result is ignored; if it fails, the
                // exists check below skips the listing.
                mainFile.mkdir()
            }
            if (mainFile.exists() && mainFile.isDirectory) {

                // listFiles returns null on an I/O error, and the !! then throws into the outer
                // catch, leaving the lists empty.
                savedFiles = mainFile.listFiles()!!

                try {
                    savedFilesCount = savedFiles.size
                    Log.d("STATUSAPP: ", " Length Images: $savedFilesCount")
                } catch (e: Exception) {
                }

                if (savedFilesCount > 0) {
                    // Every entry, file or folder, becomes a MediaItem of its absolute path and
                    // name, and its name is added to the lookup list.
                    for (i in 0 until savedFilesCount) {
                        listDownloaded.add(
                                MediaItem(savedFiles[i].absolutePath, savedFiles[i].name)
                        )
                        listDownloadedNames.add(savedFiles[i].name)
                    }
                }
                Log.d("STATUSAPP: ", " Length Names: " + listDownloadedNames.size)
            }
        } catch (e: Exception) {}
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 is the one used by checkForStoragePermissions.
        if (requestCode == 1) {

            if (grantResults.isNotEmpty()) {
                // Only the first result, which is READ in the order requested, decides whether the
                // list is filled.
                val readExternalStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED

                if (readExternalStorage) {
                    Toast.makeText(this, "Permissions are granted!", Toast.LENGTH_SHORT).show()
                    fillDownloadedVideosList()

                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Both permissions must be granted before the folder is listed.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            fillDownloadedVideosList()
        } else {

            // If the user denies, the lists stay empty, so every name looks unsaved and each
            // button tries to copy.
            checkForStoragePermissions()
        }
    }

    override fun onStop() {
        super.onStop()
        // The next visit asks for storage again if it is still missing.
        storageAsked = false
    }

    private fun checkForStoragePermissions() {

        // Skips the request when storageAsked is set, because the dialog itself pauses and resumes
        // the activity, and without the flag that resume would ask again.
        if ((ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED) && !storageAsked
        ) {
            storageAsked = true
            // The result comes back to onRequestPermissionsResult under code 1.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 1
            )
        }

    }

    private fun shareSelectedFile(file: File?) {
        if (file != null) {

            try {
                val share = Intent(Intent.ACTION_SEND)

                // getUriForFile needs an authority declared for a FileProvider and a file inside
                // its configured paths; otherwise it throws, and the empty catch drops the share
                // silently.
                share.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(
                        this, "com.teldevo.hd.free.all.videodownloader",
                        file
                    )
                )
                share.type = "video/*"
                // The chooser lets the user pick any app that accepts a video stream.
                startActivity(Intent.createChooser(share, "Share Video Using"))
            } catch (e: Exception) {
            }
        }
    }

    private fun shareSelectedFileUsingWhatsApp(file: File?) {
        if (file != null) {

            try {
                val share: Intent = Intent(Intent.ACTION_SEND)
                share.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(
                        this, "com.teldevo.hd.free.all.videodownloader",
                        file
                    )
                )
                share.type = "video/*"
                // Limits the intent to one package; if that app is not installed, startActivity
                // throws and the catch ignores it.
                share.setPackage("com.whatsapp")
                startActivity(share)
            } catch (e: Exception) {
            }
        }
    }
}
