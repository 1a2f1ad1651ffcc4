/*
 * Finds the WhatsApp status folder, sorts its files into photo and video lists, and shows them in
 * two tabs that the user switches between with two cards. Each resume clears both lists, then
 * follows a permission path chosen by API level. Below R it needs read and write storage, while on
 * R and above it also needs all-files access, granted through a settings screen reached from a
 * dialog. Once access is confirmed, loadSaveStatusesData fills the lists synchronously, and the
 * tab on screen is detached and attached so its view is rebuilt. The context stored in onAttach is
 * used by every later step.
 */
package app.saved.whatsapp.ui

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.model.MediaItem
import app.cyrolia.SavePhotoFragment
import app.cyrolia.SaveVideoFragment
import app.util2.MediaTypeChecker
import app.util2.WhatsAppFolders
import com.teldevo.hd.free.all.videodownloader.R
import java.io.File

/**
 * Acts as the click listener for both tab cards. The two tab fragments receive listWhatsappPhotos
 * and listWhatsappVideos in initMainViews, and those vals are only cleared and refilled, never
 * replaced.
 */
class SaveWhatsAppFragment : Fragment(), View.OnClickListener {
    private lateinit var cvPhotosApp: CardView
    private lateinit var cvVideosApp: CardView
    private lateinit var tvPhotosApp: TextView
    private lateinit var tvVideosApp: TextView
    private lateinit var ivPhotosApp: ImageView
    private lateinit var ivVideosApp: ImageView
    /**
     * Filled by loadSaveStatusesData and emptied at the start of each onResume; these same list
     * objects are handed to the tab fragments.
     */
    private val listWhatsappPhotos = ArrayList<MediaItem>()
    private val listWhatsappVideos = ArrayList<MediaItem>()
    private lateinit var activityContext: Context
    private lateinit var savePhotoFragmentApp: SavePhotoFragment
    private lateinit var saveVideoFragmentApp: SaveVideoFragment
    private lateinit var fileMain: File
    private lateinit var listFileApp: Array<File>
    /**
     * Set only after a folder listing succeeds, so it keeps the previous count until then.
     */
    internal var listFileLengthApp = 0
    private val TAG = "SaveWhatsLog:"
    /** Storage was asked for on this visit; the resume after the answer does not ask again. */
    private var storageAsked = false
    /**
     * Path for R and above: with read and write already held it moves on to the all-files check,
     * otherwise it requests both with code 2, at most once until onStop resets storageAsked.
     */
    private fun checkAndroid11Permissions() {
        if (ContextCompat.checkSelfPermission(
                activityContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                activityContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, " Android 11 Read/Write is already granted. Now asking Manage Storage Permission.")
            checkManageStoragePermissionAPI30(3)
        } else if (!storageAsked) {
            storageAsked = true
            Log.d(TAG, " Android 11 Asking Read/Write Storage Permission.")
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 2
            )
        }
    }

    @TargetApi(Build.VERSION_CODES.R)
    private fun checkManageStoragePermissionAPI30(manageStorageCode: Int) {
        // Without all-files access nothing is loaded here. The non-cancelable dialog only opens
        // the system settings screen, and the load runs on a later resume once this check passes.
        if (!Environment.isExternalStorageManager()) {
            Log.d(TAG, " Android 11 Asking Manage Storage Permission..")
            AlertDialog.Builder(activityContext)
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setTitle(activityContext.getString(R.string.manage_expression))
                .setMessage(activityContext.getString(R.string.data_string))
                .setPositiveButton(
                    activityContext.getString(R.string.allow_pe)
                ) { _: DialogInterface?, _: Int ->
                    startActivity(
                        Intent(
                            Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                        )
                    )
                }
                .setNegativeButton(
                    activityContext.getString(R.string.cancelss)
                ) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }
                .create().show()
        } else {
            Log.d(TAG, " Android 11 Manage Storage Permission is already granted.")
            loadSaveStatusesData()
        }
    }

    /**
     * Path below R: loads at once when both permissions are held, otherwise requests them with
     * code 1, once per visit.
     */
    private fun checkPermissionAndGo() {
        if (ContextCompat.checkSelfPermission(
                activityContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                activityContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            loadSaveStatusesData()
        } else if (!storageAsked) {
            storageAsked = true
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 1
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stored here because onAttach runs before onCreateView and onResume, which read it for
        // permission checks, dialogs and colors.
        activityContext = context
    }

    private fun initMainViews(view: View) {
        cvPhotosApp = view.findViewById(R.id.cvPhotos)
        cvVideosApp = view.findViewById(R.id.cvVideos)
        tvPhotosApp = view.findViewById(R.id.tvPhotos)
        tvVideosApp = view.findViewById(R.id.tvVideos)
        ivPhotosApp = view.findViewById(R.id.ivPhotos)
        ivVideosApp = view.findViewById(R.id.ivVideos)
        cvPhotosApp.setOnClickListener(this)
        cvVideosApp.setOnClickListener(this)
        // New tab instances are made on every onCreateView, each given its list, and the photos
        // tab is shown first.
        savePhotoFragmentApp = SavePhotoFragment.getInstance(listWhatsappPhotos)
        saveVideoFragmentApp = SaveVideoFragment.getInstance(listWhatsappVideos)
        val fm = requireActivity().supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.frameLayout1, savePhotoFragmentApp)
        ft.commit()
    }

    /**
     * Scans only the top level of the WhatsApp folder, putting images in listWhatsappPhotos and
     * videos in listWhatsappVideos and skipping anything else. It never clears the lists itself,
     * so callers rely on onResume having emptied them.
     */
    private fun loadSaveStatusesData() {
        var length = 0
        try {
            // When storage is not mounted only a toast is shown, and fileMain keeps any earlier
            // value, so a later run may still list the previous folder.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                fileMain = WhatsAppFolders.getWhatsAppFolder()
            } else {
                Toast.makeText(activityContext, "Storage Empty", Toast.LENGTH_SHORT).show()
            }
            // An unset folder throws here and ends the load in the catch below
            if (!fileMain.exists()) return
            if (!fileMain.isDirectory) return
            // Any exception while finding or listing the folder ends the load with the lists
            // untouched.
            listFileApp = fileMain.listFiles()
        } catch (ignored: Exception) {
            return
        }
        try {
            listFileLengthApp = listFileApp.size
        } catch (ignored: Exception) {
        }
        // An exception partway through stops the scan but keeps the items already added.
        try {
            // The guard keeps the do-while, which runs its body before testing, from touching an
            // empty array.
            if (listFileLengthApp <= 0) return
            // length is raised before use, so the index is length minus one. With three files it
            // takes 1, 2 and 3, reads entries 0, 1 and 2, and stops once it equals the count.
            do {
                length++
                if (MediaTypeChecker.isImage(listFileApp[length - 1].absolutePath)) {
                    listWhatsappPhotos.add(
                        MediaItem(
                            listFileApp[length - 1].name,
                            listFileApp[length - 1].absolutePath
                        )
                    )
                } else if (MediaTypeChecker.isVideo(listFileApp[length - 1].absolutePath)) {
                    listWhatsappVideos.add(
                        MediaItem(
                            listFileApp[length - 1].name,
                            listFileApp[length - 1].absolutePath
                        )
                    )
                }
            } while (length < listFileLengthApp)
        } catch (ignored: Exception) {
        }
    }

    /**
     * The chosen card's indicator shows and its label takes the primary color while the other
     * card's is hidden and tinted. The matching fragment then replaces the one in frameLayout1
     * through the activity's fragment manager.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cvPhotos -> {
                ivPhotosApp.visibility = View.VISIBLE
                ivVideosApp.visibility = View.INVISIBLE
                tvPhotosApp.setTextColor(activityContext.resources.getColor(R.color.colorMyPrimary))
                tvVideosApp.setTextColor(activityContext.resources.getColor(R.color.colorTint))
                val fragmentManager = requireActivity().supportFragmentManager
                val ft = fragmentManager.beginTransaction()
                ft.replace(R.id.frameLayout1, savePhotoFragmentApp)
                ft.commit()
            }
            R.id.cvVideos -> {
                ivPhotosApp.visibility = View.INVISIBLE
                ivVideosApp.visibility = View.VISIBLE
                tvVideosApp.setTextColor(activityContext.resources.getColor(R.color.colorMyPrimary))
                tvPhotosApp.setTextColor(activityContext.resources.getColor(R.color.colorTint))
                val fragmentManager = requireActivity().supportFragmentManager
                val ft = fragmentManager.beginTransaction()
                ft.replace(R.id.frameLayout1, saveVideoFragmentApp)
                ft.commit()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_save_whats_app, container, false)
        initMainViews(view)
        return view
    }

    /**
     * Code 1 loads directly, and code 2 continues to the all-files check. Only the first entry of
     * grantResults is examined, so the read permission alone decides the outcome.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                Log.d(TAG, " Granted Below Android 11 All permissions.")
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadSaveStatusesData()
                } else {
                    Log.d(TAG, "Not Granted Below Android 11 All permissions.")
                }
            }
            2 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, " Granted Android 11 Read/Write permissions.")
                    checkManageStoragePermissionAPI30(3)
                } else {
                    Log.d(TAG, "Not Granted Android 11 Read/Write permissions.")
                }
            }
            3 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, " Granted Android 11 Manage Storage Permission permissions.")
                    loadSaveStatusesData()
                } else {
                    Log.d(TAG, "Not Granted Android 11 Manage Storage Permissio permissions.")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Emptied before the permission path so a load on this resume does not duplicate earlier
        // entries.
        listWhatsappPhotos.clear()
        listWhatsappVideos.clear()
        // Below R the read and write grant is enough; from R on, all-files access is checked as
        // well.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Log.d(TAG, " Requesting Android < 11 Permissions.")
            checkPermissionAndGo()
        } else {
            checkAndroid11Permissions()
            Log.d(TAG, " Requesting Android 11 Permissions.")
        }
        // The shown tab builds its grid from the lists when its view is made, so it is made again.
        requireActivity().supportFragmentManager.findFragmentById(R.id.frameLayout1)?.let { requireActivity().supportFragmentManager.beginTransaction().detach(it).attach(it).commit() }
    }

    override fun onStop() {
        super.onStop()
        // The next visit asks for storage again if it is still missing.
        storageAsked = false
    }
}
