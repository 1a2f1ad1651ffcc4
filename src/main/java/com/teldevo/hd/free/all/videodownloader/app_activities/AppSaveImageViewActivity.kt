/*
 * Displays one image passed in the intent and lets the user save a copy into a fixed folder under
 * the public Downloads directory, or share it. fillDownloadedImagesList picks the folder from
 * SaveKeys.WHICH_MODE_SAVE, creates it and records the names of files already there; onClick
 * checks those names to decide whether to copy first. onClick sets the two share flags before
 * calling downloadSelectedFile so the copy can be shared right after it succeeds. Storage
 * permission is requested from onResume at most once per visit.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.resource.ids.ResourceIds
import app.model.MediaItem
import app.util2.LanguageHelper
import app.util2.SaveKeys
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import org.apache.commons.io.FileUtils
import java.io.File

class AppSaveImageViewActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Intent payload read under the key Message; when absent, imageName and imagePath stay null.
     */
    private var mediaItem: MediaItem? = null
    private lateinit var savedFiles: Array<File>

  private var savedFilesCount: Int = 0
    private var imageName: String? = null
    private var imagePath: String? = null
    var listDownloaded: ArrayList<MediaItem> = ArrayList()
    /**
     * Names of files already in the save folder; onClick compares imageName with these to choose
     * between copying and sharing directly.
     */
    var listDownloadedNames: ArrayList<String> = ArrayList()
    /**
     * Assigned only by fillDownloadedImagesList when storage is mounted and the mode is 0 or 1;
     * reading it before that throws.
     */
    private lateinit var mainFile: File
    /**
     * Set by onClick to choose what downloadSelectedFile does after a successful copy; at most one
     * of the two is true at a time.
     */
    private var shouldCallForShare = false
    private var shouldCallForShareWhatsapp = false
    private val PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1
    /** Storage was asked for on this visit; the resume after the answer does not ask again. */
    private var storageAsked = false

    /**
     * Asks only when either permission is missing and no request was made during this visit; the
     * answer arrives in onRequestPermissionsResult.
     */
    private fun checkForStoragePermissions() {
        if ((ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) && !storageAsked) {
            storageAsked = true
            ActivityCompat.requestPermissions(this, arrayOf<String>("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"), PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
        }
    }

    private fun downloadSelectedFile() {
        try {
            // The copy keeps the source file name, which is also how it is detected as already saved
            // in listDownloadedNames.
            val destinationFile = File(mainFile, imageName.toString())
            // The third argument keeps the source file's modification date on the copy.
            FileUtils.copyFile(File(imagePath), destinationFile, true)
            Toast.makeText(this, getString(com.teldevo.hd.free.all.videodownloader.R.string.imngsdfwe), Toast.LENGTH_LONG).show()
            // Refreshing before sharing puts imageName into listDownloadedNames, so later taps
            // take the already-saved branch in onClick.
            fillDownloadedImagesList()
            android.util.Log.d("PAGEsELECTION:", "APPW: $imageName")
            if (shouldCallForShare) {
                shareSelectedFile(destinationFile)
            }
            if (shouldCallForShareWhatsapp) {
                shareSelectedFileUsingWhatsApp(destinationFile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // No save folder (storage not granted or not mounted) or the copy failed.
            Toast.makeText(this, "Image not saved.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Clears both lists first, so on any failure they stay empty and onClick treats every image as
     * not yet saved.
     */
    private fun fillDownloadedImagesList() {
        listDownloadedNames.clear()
        listDownloaded.clear()
        try {
            val isMounted =
                android.os.Environment.MEDIA_MOUNTED == android.os.Environment.getExternalStorageState()
            if (!isMounted) {
                android.util.Log.d("STATUSAPP: ", " File :No ")
                Toast.makeText(this, "Storage Empty", Toast.LENGTH_SHORT).show()
            } else {
                // A mode value other than 0 or 1 leaves mainFile as it was, which is unset on the
                // first call.
                when (SaveKeys.WHICH_MODE_SAVE) {
                    0 -> {
                        mainFile = File(
                            android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS)
                                .absolutePath
                                    + File.separator + "WhatsApp Status App" + File.separator + "WhatsApp Statuses" +
                                    File.separator
                        )

                    }

                    1 -> {
                        mainFile = File(
                            android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS)
                                .absolutePath
                                    + File.separator + "WhatsApp Status App" + File.separator + "Business WhatsApp Statuses" +
                                    File.separator
                        )

                    }
                }
                // Its result is not checked; the exists test below decides whether any listing
                // happens.
                mainFile.mkdir()
            }
            // Reached even when storage is not mounted; if mainFile was never assigned, this read
            // throws and the outer catch leaves both lists empty.
            if (mainFile.exists()) {
                if (mainFile.isDirectory) {
                    // listFiles returns null on an I/O error; the !! turns that into an exception
                    // that the outer catch absorbs.
                    savedFiles = mainFile.listFiles()!!
                    try {
                        savedFilesCount = savedFiles.size
                        android.util.Log.d("STATUSAPP: ", " Length Images: $savedFilesCount")
                    } catch (e: Exception) {
                    }
                    // Each file adds one MediaItem and one name, so both lists end with the same
                    // size, e.g. three files give three entries in each.
                    for (i in 0 until savedFilesCount) {
                        listDownloaded.add(
                            MediaItem(
                                savedFiles[i].absolutePath,
                                savedFiles[i].name
                            )
                        )
                        listDownloadedNames.add(savedFiles[i].name)
                    }
                    android.util.Log.d("STATUSAPP: ", " Length Names: " + listDownloadedNames.size)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The image is loaded with Glide only when the intent carries a MediaItem; the click listeners
     * are attached either way.
     */
    private fun initializeViews() {
        mediaItem = intent.getParcelableExtra("Message")
        if (mediaItem != null) {
            imageName = mediaItem!!.imageName
            android.util.Log.d("PAGEsELECTION:", "NW: $imageName")
            imagePath = mediaItem!!.imagePath
            Glide
                .with(this)
                .load(imagePath)
                .into(findViewById<RoundedImageView>(ResourceIds.imageView))
        }
        findViewById<ImageView>(ResourceIds.ivBack).setOnClickListener(this)
        findViewById<ConstraintLayout>(ResourceIds.downloadBtn).setOnClickListener(this)
        findViewById<ConstraintLayout>(ResourceIds.shareBtn).setOnClickListener(this)
        findViewById<ConstraintLayout>(ResourceIds.shareWhatsBtn).setOnClickListener(this)
    }

    private fun shareSelectedFile(file: File?) {
        if (file != null) {
            try {
                val intent = Intent(Intent.ACTION_SEND)
                // FileProvider builds the URI only if this authority is declared for the app and
                // covers the file's path; any failure is caught and nothing is shown.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.teldevo.hd.free.all.videodownloader", file))
                intent.type = "image/*"
                startActivity(Intent.createChooser(intent, "Share Image Using"))
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Sends the same share straight to one package with no chooser; if that app is not installed,
     * startActivity throws and the catch hides it.
     */
    private fun shareSelectedFileUsingWhatsApp(file: File?) {
        if (file != null) {
            try {
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.teldevo.hd.free.all.videodownloader", file))
                intent.type = "image/*"
                intent.setPackage("com.whatsapp")
                startActivity(intent)
            } catch (e: Exception) {
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.teldevo.hd.free.all.videodownloader.R.id.ivBack -> {
                onBackPressed()
            }
            com.teldevo.hd.free.all.videodownloader.R.id.downloadBtn -> {
                shouldCallForShare = false
                shouldCallForShareWhatsapp = false
                // Already saved: shows a toast and copies nothing.
                if (listDownloadedNames.contains(imageName)) {
                    Toast.makeText(this, getString(com.teldevo.hd.free.all.videodownloader.R.string.image_download), Toast.LENGTH_SHORT).show()
                } else {
                    downloadSelectedFile()
                }
            }
            com.teldevo.hd.free.all.videodownloader.R.id.shareBtn -> {
                shouldCallForShare = true
                shouldCallForShareWhatsapp = false
                // When the name is already saved, the source file at imagePath is shared;
                // otherwise downloadSelectedFile copies it and shares the copy through the flag
                // set above.
                if (listDownloadedNames.contains(imageName)) {
                    shareSelectedFile(File(imagePath!!))
                } else {
                    downloadSelectedFile()
                }
            }
            com.teldevo.hd.free.all.videodownloader.R.id.shareWhatsBtn -> {
                shouldCallForShare = false
                shouldCallForShareWhatsapp = true
                if (listDownloadedNames.contains(imageName)) {
                    shareSelectedFileUsingWhatsApp(File(imagePath!!))
                } else {
                    downloadSelectedFile()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageHelper.setDefaultLanguage(this)
        setContentView(com.teldevo.hd.free.all.videodownloader.R.layout.activity_save_image_view)
        initializeViews()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, which is the read permission in the order requested;
        // on grant the saved list loads without waiting for the next resume.
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fillDownloadedImagesList()
            }
        }
    }

    /**
     * Runs on each return to the screen, so the saved list is rebuilt after the user comes back;
     * while permission is missing it asks instead.
     */
    override fun onResume() {
        super.onResume()
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            checkForStoragePermissions()
        } else {
            fillDownloadedImagesList()
        }
    }

    override fun onStop() {
        super.onStop()
        // The next visit asks for storage again if it is still missing.
        storageAsked = false
    }
}
