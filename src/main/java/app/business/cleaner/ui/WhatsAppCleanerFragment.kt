/*
 * Scans a fixed series of media directories from MediaPaths, one after another, and shows each as
 * a FolderItem category (icon, name, file count, file list) in a single-column RecyclerView. Each
 * resume checks storage access first: read and write below API 30, and on API 30 and up also
 * all-files access, which is granted on a system settings screen. The fetch chain starts only once
 * access is in place. Results go into the companion's shared list, and isAllDataFetched lets later
 * visits rebind that list without scanning again. Tapping a category with files hands an intent
 * for the list activity to AdLoader.
 */
package app.business.cleaner.ui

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
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_activities.AppWhatsAppCleanerListActivity
import app.ads.AdLoader
import app.video.dialogs.LoadingDialog
import app.download.adapter.CleanerAdapter
import app.listeners.FilesFetchedListener
import app.listeners.FolderClickListener
import app.model.FileItem
import app.model.FolderItem
import app.fetch.FileListTask
import app.util2.LanguageHelper
import app.util2.MediaPaths

/**
 * Passes itself to each CleanerAdapter it builds, so category taps come back to onItemClicked.
 */
class WhatsAppCleanerFragment : Fragment(), FolderClickListener {

    private val TAG = "WhatsappLog:"
    /**
     * Set in onAttach, before onCreateView reads it. The permission requests cast it to Activity,
     * so the host must be an Activity.
     */
    private lateinit var mContext: Context
    private lateinit var recyclerView: RecyclerView
    /**
     * Created anew with each view. Its showing state is also the only sign that a fetch chain is
     * running, so it must stay open until the Database step closes it.
     */
    private lateinit var loadingDialog: LoadingDialog
    /** Storage was asked for on this visit; the resume after the answer does not ask again. */
    private var storageAsked = false

    /**
     * Runs on API 30 and up from onResume. Both read and write must be granted before all-files
     * access is checked. If either is missing, both are requested once per visit under request
     * code 2. A result for that code goes on to checkManageStoragePermissionAPI30. When
     * storageAsked is already true and access is still missing, nothing happens until onStop
     * clears it.
     */
    private fun checkAndroid11Permissions() {
        val readPermission = ContextCompat.checkSelfPermission(
            mContext, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        if (readPermission == PackageManager.PERMISSION_GRANTED) {
            val writePermission = ContextCompat.checkSelfPermission(
                mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (writePermission == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, " Android 11 Read/Write is already granted. Now asking Manage Storage Permission.")
                // Runs on every resume where read and write are held, so coming back from the
                // settings screen checks all-files access again.
                checkManageStoragePermissionAPI30(MANAGE_STORAGE_REQUEST_CODE_API30)
            } else if (!storageAsked) {
                // Set before the request because the system dialog pauses the fragment. The resume
                // that follows the answer then skips asking again.
                storageAsked = true
                Log.d(TAG, " Android 11 Asking Read/Write Storage Permission.")
                ActivityCompat.requestPermissions(
                    mContext as Activity, arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), READ_WRITE_REQUEST_CODE_API30
                )
            }
        } else if (!storageAsked) {
            storageAsked = true
            Log.d(TAG, " Android 11 Asking Read/Write Storage Permission.")
            ActivityCompat.requestPermissions(
                mContext as Activity, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), READ_WRITE_REQUEST_CODE_API30
            )
        }
    }

    /**
     * If all-files access is held, the fetch starts at once. Otherwise a dialog that cannot be
     * cancelled by tapping outside offers the settings screen. Nothing here waits for that
     * screen's result. The next onResume runs this check again and starts the fetch if access was
     * given. Cancel only closes the dialog, so every later resume shows it again while access is
     * missing.
     */
    @TargetApi(Build.VERSION_CODES.R)
    private fun checkManageStoragePermissionAPI30(requestCode: Int) {
        if (Environment.isExternalStorageManager()) {
            Log.d(TAG, " Android 11 Manage Storage Permission is already granted.")
            fillWhatsAppDataList()
        } else {
            Log.d(TAG, " Android 11 Asking Manage Storage Permission.")
            AlertDialog.Builder(mContext)
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setTitle(mContext.getString(R.string.manage_expression))
                .setMessage(mContext.getString(R.string.data_string))
                .setPositiveButton(mContext.getString(R.string.allow_pe)) { dialog, which ->
                    startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
                }
                .setNegativeButton(mContext.getString(R.string.cancelss)) { dialog, which ->
                    dialog.dismiss()
                }
                .create().show()
        }
    }
    /**
     * The path below API 30. It matches checkAndroid11Permissions, but uses request code 1 and
     * goes straight to the fetch once read and write are both granted.
     */
    private fun checkPermissionAndGo() {
        val readPermission = ContextCompat.checkSelfPermission(
            mContext, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        if (readPermission == PackageManager.PERMISSION_GRANTED) {
            val writePermission = ContextCompat.checkSelfPermission(
                mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (writePermission == PackageManager.PERMISSION_GRANTED) {
                fillWhatsAppDataList()
            } else if (!storageAsked) {
                storageAsked = true
                ActivityCompat.requestPermissions(
                    mContext as Activity, arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), READ_WRITE_REQUEST_CODE
                )
            }
        } else if (!storageAsked) {
            storageAsked = true
            ActivityCompat.requestPermissions(
                mContext as Activity, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), READ_WRITE_REQUEST_CODE
            )
        }
    }
    /**
     * Third step of the chain, after Videos and before Voice Notes.
     */
    private fun fillWhatsAppAudiosList() {
        FileListTask(object : FilesFetchedListener {
            override fun onFilesFetched(fileList: ArrayList<FileItem>?) {
                val folderItem = FolderItem()
                // A null list ends the chain at this step. No later category is added, the loading
                // dialog stays open and isAllDataFetched stays false.
                if (fileList != null) {
                    folderItem.itemImage = R.drawable.ic_audio_icon
                    folderItem.setItemName("Audios")
                    // An empty but non-null list still adds its category, with a count of 0.
                    // onItemClicked then shows a toast instead of opening it.
                    folderItem.setItemTotalFiles(fileList.size)
                    folderItem.setList(fileList)
                    listCleanerMain.add(folderItem)
                    fillWhatsAppVoiceNotesList()
                }
            }
        }).execute(MediaPaths.audiosDirectory())
    }

    /**
     * The single entry to fetching, reached from the permission paths. The chain order is Images,
     * Videos, Audios, Voice Notes, Profile Pictures, Documents, Stickers, GIFs, Database, and each
     * step appends, so the list follows that order. Example: the first granted resume clears the
     * list, shows the dialog and starts Images. A second resume mid-chain returns at the isShowing
     * check. After Database, every call only rebinds the nine categories, even in a new fragment
     * instance, because the flag and list live in the companion.
     */
    private fun fillWhatsAppDataList() {
        if (!isAllDataFetched) {
            // The loading dialog shows while a chain runs; a resume meanwhile lets it finish.
            if (loadingDialog.isShowing) return
            Log.d(TAG, "fillWhatsAppDataList: Fetching Data")
            // A chain that stopped at a null result leaves some categories behind. Clearing first
            // keeps a rerun from adding those categories twice.
            listCleanerMain.clear()
            loadingDialog.show()
            // Categories are fetched one after another; the database step ends the chain and shows the list
            fillWhatsAppImagesList()
        } else {
            Log.d(TAG, "fillWhatsAppDataList: Already fetched " + listCleanerMain.size)
            // A new adapter is needed because the RecyclerView belongs to this view, while the
            // list may have been filled under an earlier one.
            recyclerView.adapter =  CleanerAdapter(mContext, listCleanerMain, this)
        }
    }

    /**
     * Last step. Only here is the adapter set, the dialog closed and the flag raised, in that
     * order. A null result leaves all three undone.
     */
    private fun fillWhatsAppDatabaseList() {
        FileListTask(object : FilesFetchedListener {
            override fun onFilesFetched(fileList: ArrayList<FileItem>?) {
                val folderItem = FolderItem()
                if (fileList != null) {
                    folderItem.itemImage = R.drawable.ic_database_icon
                    folderItem.setItemName("Database")
                    folderItem.setItemTotalFiles(fileList.size)
                    folderItem.setList(fileList)
                    listCleanerMain.add(folderItem)
                    // Inside the anonymous listener, plain this would be the listener object, so
                    // the fragment is named explicitly.
                    recyclerView.adapter =  CleanerAdapter(mContext, listCleanerMain, this@WhatsAppCleanerFragment)
                    loadingDialog.dismissIt()
                    isAllDataFetched = true
                }
            }
        }).execute(MediaPaths.databaseDirectory())
    }

    /**
     * Sixth step, after Profile Pictures and before Stickers.
     */
    private fun fillWhatsAppDocumentsList() {
        FileListTask(object : FilesFetchedListener {
            override fun onFilesFetched(fileList: ArrayList<FileItem>?) {
                val folderItem = FolderItem()
                if (fileList != null) {
                    folderItem.itemImage = R.drawable.ic_documents_icon
                    folderItem.setItemName("Documents")
                    folderItem.setItemTotalFiles(fileList.size)
                    folderItem.setList(fileList)
                    listCleanerMain.add(folderItem)
                    fillWhatsAppStickersList()
                }
            }
        }).execute(MediaPaths.documentsDirectory())
    }

    /**
     * Eighth step, after Stickers; it hands over to the closing Database step.
     */
    private fun fillWhatsAppGifsList() {
        FileListTask(object : FilesFetchedListener {
            override fun onFilesFetched(fileList: ArrayList<FileItem>?) {
                val folderItem = FolderItem()
                if (fileList != null) {
                    folderItem.itemImage = R.drawable.ic_gif_icon
                    folderItem.setItemName("GIFs")
                    folderItem.setItemTotalFiles(fileList.size)
                    folderItem.setList(fileList)
                    listCleanerMain.add(folderItem)
                    fillWhatsAppDatabaseList()
                }
            }
        }).execute(MediaPaths.gifsDirectory())
    }

    /**
     * First step, started only by fillWhatsAppDataList.
     */
    private fun fillWhatsAppImagesList() {
        FileListTask(object : FilesFetchedListener {
            override fun onFilesFetched(fileList: ArrayList<FileItem>?) {
                val folderItem = FolderItem()
                if (fileList != null) {
                    folderItem.itemImage = R.drawable.ic_images_icon
                    folderItem.setItemName("Images")
                    folderItem.setItemTotalFiles(fileList.size)
                    folderItem.setList(fileList)
                    listCleanerMain.add(folderItem)
                    fillWhatsAppVideosList()
                }
            }
        }).execute(MediaPaths.imagesDirectory())
    }

    /**
     * Fifth step, after Voice Notes and before Documents.
     */
    private fun fillWhatsAppProfilePicturesList() {
        FileListTask(object : FilesFetchedListener {
            override fun onFilesFetched(fileList: ArrayList<FileItem>?) {
                val folderItem = FolderItem()
                if (fileList != null) {
                    folderItem.itemImage = R.drawable.ic_profile_icon
                    folderItem.setItemName("Profile Pictures")
                    folderItem.setItemTotalFiles(fileList.size)
                    folderItem.setList(fileList)
                    listCleanerMain.add(folderItem)
                    fillWhatsAppDocumentsList()
                }
            }
        }).execute(MediaPaths.profilePhotosDirectory())
    }

    /**
     * Seventh step, after Documents and before GIFs.
     */
    private fun fillWhatsAppStickersList() {
        FileListTask(object : FilesFetchedListener {
            override fun onFilesFetched(fileList: ArrayList<FileItem>?) {
                val folderItem = FolderItem()
                if (fileList != null) {
                    folderItem.itemImage = R.drawable.ic_sticker_icon
                    folderItem.setItemName("Stickers")
                    folderItem.setItemTotalFiles(fileList.size)
                    folderItem.setList(fileList)
                    listCleanerMain.add(folderItem)
                    fillWhatsAppGifsList()
                }
            }
        }).execute(MediaPaths.stickersDirectory())
    }

    /**
     * Second step, after Images and before Audios.
     */
    private fun fillWhatsAppVideosList() {
        FileListTask(object : FilesFetchedListener {
            override fun onFilesFetched(fileList: ArrayList<FileItem>?) {
                val folderItem = FolderItem()
                if (fileList != null) {
                    folderItem.itemImage = R.drawable.ic_video
                    folderItem.setItemName("Videos")
                    folderItem.setItemTotalFiles(fileList.size)
                    folderItem.setList(fileList)
                    listCleanerMain.add(folderItem)
                    fillWhatsAppAudiosList()
                }
            }
        }).execute(MediaPaths.videosDirectory())
    }

    /**
     * Fourth step, after Audios and before Profile Pictures.
     */
    private fun fillWhatsAppVoiceNotesList() {
        FileListTask(object : FilesFetchedListener {
            override fun onFilesFetched(fileList: ArrayList<FileItem>?) {
                val folderItem = FolderItem()
                if (fileList != null) {
                    folderItem.itemImage = R.drawable.ic_voice_icon
                    folderItem.setItemName("Voice Notes")
                    folderItem.setItemTotalFiles(fileList.size)
                    folderItem.setList(fileList)
                    listCleanerMain.add(folderItem)
                    fillWhatsAppProfilePicturesList()
                }
            }
        }).execute(MediaPaths.voiceDirectory())
    }

    /**
     * Runs once per view creation, so the full-screen ad load starts before any category can be
     * tapped.
     */
    private fun initInterstitialAd() {
        AdLoader.loadAppAdFullScreenAd(mContext)
    }

    /**
     * A span count of 1 gives one category per row. The dialog made here starts hidden, so a fresh
     * view never looks as if a chain were running.
     */
    private fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(mContext, 1)
        loadingDialog = LoadingDialog(mContext)
    }

    /**
     * The framework attaches before it creates the view, so mContext is set by the time
     * onCreateView uses it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        LanguageHelper.setDefaultLanguage(mContext)
        val view: View = inflater.inflate(
            R.layout.fragment_app_whatsapp_cleaner, container, false
        )
        initViews(view)
        initInterstitialAd()
        return view
    }

    /**
     * A null model is ignored. A category with at least one file is put in the intent under the
     * key "Model", and the intent is given to AdLoader rather than started here. An empty category
     * shows a toast, for example "Stickers  list is empty." with two spaces.
     */
    override fun onItemClicked(model: FolderItem?, position: Int) {
        if (model != null) {
            if (model.list.size > 0) {
                val intent = Intent(mContext, AppWhatsAppCleanerListActivity::class.java)
                intent.putExtra("Model", model)
                AdLoader.callForAdBeforeNewActivity(
                    mContext, AdLoader.staticInterstitialAd, intent
                )
            } else {
                Toast.makeText(
                    mContext, model.getItemName().toString() + "  list is empty.", Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Only grantResults[0], the read result, decides each branch. Example: for code 1 with results
     * [GRANTED, DENIED], the fetch still starts. An empty array, as when the request is
     * interrupted, takes the not-granted branch.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            READ_WRITE_REQUEST_CODE -> {
                Log.d(TAG, " Granted Below Android 11 All permissions.")
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fillWhatsAppDataList()
                } else {
                    Log.d(TAG, "Not Granted Below Android 11 All permissions.")
                }
            }

            // Read and write alone are not enough on API 30 and up, so a grant here only moves on
            // to the all-files check.
            READ_WRITE_REQUEST_CODE_API30 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, " Granted Android 11 Read/Write permissions.")
                    checkManageStoragePermissionAPI30(MANAGE_STORAGE_REQUEST_CODE_API30)
                } else {
                    Log.d(TAG, "Not Granted Android 11 Read/Write permissions.")
                }
            }

            MANAGE_STORAGE_REQUEST_CODE_API30 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, " Granted Android 11 Manage Storage Permission permissions.")
                    fillWhatsAppDataList()
                } else {
                    Log.d(
                        TAG, "Not Granted Android 11 Manage Storage Permissio permissions."
                    )
                }
            }

        }


    }

    /**
     * Checking on every resume is what picks up answers given on the settings screen and retries
     * after a visit that ended without access. The split is at API 30 (R).
     */
    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Log.d(TAG, " Requesting Android < 11 Permissions.")
            checkPermissionAndGo()
        } else {
            checkAndroid11Permissions()
            Log.d(TAG, " Requesting Android 11 Permissions.")
        }
    }

    override fun onStop() {
        super.onStop()
        // The next visit asks for storage again if it is still missing.
        storageAsked = false
    }

    /**
     * The three request codes tell apart which request an answer in onRequestPermissionsResult
     * belongs to.
     */
    companion object {
        private const val READ_WRITE_REQUEST_CODE = 1
        private const val READ_WRITE_REQUEST_CODE_API30 = 2
        private const val MANAGE_STORAGE_REQUEST_CODE_API30 = 3

        /**
         * Shared by every instance of the fragment for the life of the process. The fetch chain
         * appends to it and each CleanerAdapter is built over it, so clearing it also empties what
         * a bound adapter was given.
         */
        var listCleanerMain: ArrayList<FolderItem> = ArrayList()
        /**
         * Set true only when the last step of the fetch chain (Database) has delivered. Until
         * then, each call to fillWhatsAppDataList while no chain runs clears the list and restarts
         * the whole chain.
         */
        var isAllDataFetched = false
    }
}
