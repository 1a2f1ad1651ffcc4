/*
 * Shows the WhatsApp Business status files as two tabs, photos and videos, hosted in frameLayout2.
 * onCreateView builds the tab cards and both tab fragments once, handing each tab one of the two
 * lists. Each onResume empties those lists and runs the permission path that fits the SDK level.
 * Once storage access is in place, it refills the lists by scanning one folder. Runtime requests
 * use code 1 below Android 11 and code 2 from it on, and Android 11 and up also needs all-files
 * access from a settings page, whose return resumes the fragment and rechecks; storageAsked limits
 * each visit to one request, and onStop clears it.
 */
package app.saved.whatsapp.ui

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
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

import com.teldevo.hd.free.all.videodownloader.R

import app.model.MediaItem
import app.cyrolia.SavePhotoFragment
import app.cyrolia.SaveVideoFragment
import app.util2.MediaTypeChecker
import app.util2.WhatsAppFolders

import java.io.File

class SaveBusinessStatusFragment : Fragment(), View.OnClickListener {

    private val TAG = "SaveBusinWALog:"
    /**
     * Set in onAttach; every use unwraps it with !!, so those calls need the fragment attached.
     */
    private var activityContext: Context? = null
    /**
     * Cleared at each onResume and appended to by loadSaveBusinessStatusesData; the same instance
     * stays in place and is never reassigned.
     */
    private val listWhatsappPhotos = java.util.ArrayList<MediaItem>()
    /**
     * Number of entries the last scan found in the folder, counting files that end up in neither
     * list.
     */
    internal var listFileLengthApp = 0
    private lateinit var listFileApp: Array<File>
    private lateinit var fileMain: File
    private val listWhatsappVideos = java.util.ArrayList<MediaItem>()
    private lateinit var cvPhotosApp: CardView
    private lateinit var cvVideosApp: CardView
    private lateinit var tvPhotosApp: TextView
    private lateinit var tvVideosApp: TextView
    private lateinit var ivPhotosApp: ImageView
    private lateinit var ivVideosApp: ImageView
    private lateinit var savePhotoFragmentApp: SavePhotoFragment
    private lateinit var saveVideoFragmentApp: SaveVideoFragment
    /** Storage was asked for on this visit; the resume after the answer does not ask again. */
    private var storageAsked = false

    /**
     * Android 11 and up: with read and write both granted, it moves straight to the all-files
     * check, which either loads or shows the settings dialog. Otherwise it asks for both
     * permissions once per visit with code 2, answered in onRequestPermissionsResult.
     */
    private fun checkAndroid11Permissions() {
        //AndroidR is Android 11 API30
        if (ContextCompat.checkSelfPermission(
                activityContext!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (ContextCompat.checkSelfPermission(
                    activityContext!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                Log.d(TAG, " Android 11 Read/Write is already granted. Now asking Manage Storage Permission.")
                checkManageStoragePermissionAPI30(3)
                return
            }
        }
        if (storageAsked) return
        storageAsked = true
        Log.d(TAG, " Android 11 Asking Read/Write Storage Permission.")
        requestPermissions(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), 2
        )
    }

    /**
     * When all-files access is missing, this shows a dialog that a tap outside cannot cancel.
     * Allow opens the system settings page, and coming back resumes the fragment, so
     * checkAndroid11Permissions runs again and finds the access. The storageAsked guard does not
     * cover this dialog, so it appears again on each resume until access is given.
     */
    @TargetApi(Build.VERSION_CODES.R)
    private fun checkManageStoragePermissionAPI30(manageStorageCode: Int) {
        if (!Environment.isExternalStorageManager()) {
            Log.d(TAG, " Android 11 Asking Manage Storage Permission..")
            val alertDialog = AlertDialog.Builder(activityContext)
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setTitle(activityContext!!.getString(R.string.manage_expression))
                .setMessage(activityContext!!.getString(R.string.data_string))
                .setPositiveButton(activityContext!!.getString(R.string.allow_pe)) { _, _ ->
                    val manageIntent =
                        Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    startActivity(manageIntent)
                }
                .setNegativeButton(activityContext!!.getString(R.string.cancelss)) { dialog, _ ->
                    dialog.dismiss()
                }.create()
            alertDialog.show()
        } else {
            Log.d(TAG, " Android 11 Manage Storage Permission is already granted.")
            loadSaveBusinessStatusesData()
        }
    }


    /**
     * Below Android 11 only the two runtime permissions are needed; with both granted it loads
     * synchronously, so the lists are full before onResume reattaches the shown tab.
     */
    private fun checkPermissionAndGo() {
        if (ContextCompat.checkSelfPermission(
                activityContext!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (ContextCompat.checkSelfPermission(
                    activityContext!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                loadSaveBusinessStatusesData()
                return
            }
        }
        if (storageAsked) return
        storageAsked = true
        // The result arrives with code 1.
        requestPermissions(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), 1
        )
    }

    /**
     * Binds both tab cards to onClick and creates both tab fragments once per view. This first
     * replace shows the photo tab and goes on the back stack, unlike the tab switches in onClick.
     */
    private fun initMainViews(view: View) {
        cvPhotosApp = view.findViewById(R.id.cvPhotos)
        cvVideosApp = view.findViewById(R.id.cvVideos)
        tvPhotosApp = view.findViewById(R.id.tvPhotos)
        tvVideosApp = view.findViewById(R.id.tvVideos)
        ivPhotosApp = view.findViewById(R.id.ivPhotos)
        ivVideosApp = view.findViewById(R.id.ivVideos)
        cvPhotosApp.setOnClickListener(this)
        cvVideosApp.setOnClickListener(this)
        // Each tab gets the list object this fragment keeps; onResume clears and refills these
        // same instances rather than replacing them.
        savePhotoFragmentApp = SavePhotoFragment.getInstance(listWhatsappPhotos)
        saveVideoFragmentApp = SaveVideoFragment.getInstance(listWhatsappVideos)
        requireActivity().supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(R.id.frameLayout2, savePhotoFragmentApp).commit()
    }

    /**
     * Scans only the top level of the WhatsApp Business folder. A file goes to photos if
     * MediaTypeChecker.isImage accepts its path, else to videos if isVideo does, so a path both
     * accept lands in photos only and one neither accepts is skipped. It appends without clearing,
     * relying on onResume having emptied the lists.
     */
    private fun loadSaveBusinessStatusesData() {
        // Any exception in the scan is swallowed, so the lists keep whatever was added before it.
        try {
            // When storage is not mounted only a toast is shown, and fileMain keeps any earlier
            // value; with none set, reading it below throws and the catch ends the call.
            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                Toast.makeText(activityContext, "Storage Empty", Toast.LENGTH_SHORT).show()
            } else {
                fileMain = WhatsAppFolders.getWhatsAppBusinessFolder()
            }
            if (!fileMain.exists()) {
                return
            }
            if (!fileMain.isDirectory) {
                return
            }

            // listFiles returns null on an I/O error; assigning that to the non-null array throws,
            // and the catch ends the scan with nothing added.
            listFileApp = fileMain.listFiles()
            listFileLengthApp = listFileApp.size
            if (listFileLengthApp > 0) {
                for (i in 0 until listFileLengthApp) {
                    val file = listFileApp[i]
                    val filePath = file.absolutePath
                    if (MediaTypeChecker.isImage(filePath)) {
                        listWhatsappPhotos.add(
                            MediaItem(
                                file.name, file.absolutePath
                            )
                        )
                    } else if (MediaTypeChecker.isVideo(filePath)) {
                        listWhatsappVideos.add(
                            MediaItem(
                                file.name, file.absolutePath
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.activityContext = context
    }

    /**
     * Each card swaps the indicator images and label colours between the two tabs and replaces
     * frameLayout2 with that tab's fragment, without adding to the back stack. A null view or any
     * other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cvPhotos -> {
                ivPhotosApp.visibility = View.VISIBLE
                ivVideosApp.visibility = View.INVISIBLE
                tvPhotosApp.setTextColor(
                    activityContext!!.resources.getColor(R.color.colorMyPrimary)
                )
                tvVideosApp.setTextColor(activityContext!!.resources.getColor(R.color.colorTint))
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.frameLayout2, savePhotoFragmentApp).commit()
            }

            R.id.cvVideos -> {
                ivPhotosApp.visibility = View.INVISIBLE
                ivVideosApp.visibility = View.VISIBLE
                tvVideosApp.setTextColor(
                    activityContext!!.resources.getColor(R.color.colorMyPrimary)
                )
                tvPhotosApp.setTextColor(activityContext!!.resources.getColor(R.color.colorTint))
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.frameLayout2, saveVideoFragmentApp).commit()
            }
        }
    }

    /**
     * Inflates the layout and wires the tabs; the data is loaded later in onResume, not here.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_save_whats_business, container, false)
        initMainViews(view)
        return view
    }


    /**
     * Codes 1 and 2 judge only grantResults[0], the read permission, so for example [GRANTED,
     * DENIED] still counts as granted. An empty array, as when the request is interrupted, counts
     * as refused, and a refusal only logs.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        //Manage Storage Permission Code: 3
        when (requestCode) {
            1 -> {
                Log.d(TAG, " Granted Below Android 11 All permissions.")
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadSaveBusinessStatusesData()
                } else {
                    Log.d(TAG, "Not Granted Below Android 11 All permissions.")
                }
            }
            // Read and write granted on Android 11 and up still need all-files access, so this
            // goes on to that check instead of loading.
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
                    loadSaveBusinessStatusesData()
                } else {
                    Log.d(TAG, "Not Granted Android 11 Manage Storage Permissio permissions.")
                }
            }

        }
    }


    /**
     * Runs on first show and on every return, including after a permission dialog or the settings
     * page; clearing first keeps a reload from duplicating items.
     */
    override fun onResume() {
        super.onResume()
        listWhatsappPhotos.clear()
        listWhatsappVideos.clear()
        //Build.VERSION_CODES.R == Android 11
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Log.d(TAG, " Requesting Android < 11 Permissions.")
            checkPermissionAndGo()
        } else {
            checkAndroid11Permissions()
            Log.d(TAG, " Requesting Android 11 Permissions.")
        }
        // The shown tab builds its grid from the lists when its view is made, so it is made again.
        requireActivity().supportFragmentManager.findFragmentById(R.id.frameLayout2)?.let { requireActivity().supportFragmentManager.beginTransaction().detach(it).attach(it).commit() }
    }

    override fun onStop() {
        super.onStop()
        // The next visit asks for storage again if it is still missing.
        storageAsked = false
    }
}
