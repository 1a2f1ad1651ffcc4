/*
 * Lists the media folders returned by the MediaPaths Business getters in a one-column list, one
 * FolderItem per folder carrying an icon, name, file count and the file list itself. Each resume
 * first checks storage access and asks for what is missing, then fetches. The fetch is a chain of
 * FileListTask calls: each callback appends its folder to the shared companion list and starts the
 * next task, and the last callback sets the adapter and dismisses the loading dialog. The
 * companion list and flag outlive this fragment, so later views reuse the fetched data instead of
 * scanning again.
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
import app.ads.AdLoader
import app.download.adapter.CleanerAdapter
import app.fetch.FileListTask
import app.listeners.FilesFetchedListener
import app.listeners.FolderClickListener
import app.model.FileItem
import app.model.FolderItem
import app.util2.LanguageHelper
import app.util2.MediaPaths
import app.video.dialogs.LoadingDialog
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_activities.AppBusinessCleanerListActivity

class BusinessCleanerFragment : Fragment(), FolderClickListener {

    private val TAG = "WhatsappLog:"
    /**
     * Set in onAttach, which runs before onCreateView and onResume, so every later `mContext!!`
     * here relies on the fragment being attached.
     */
    private var mContext: Context? = null
    /**
     * Assigned in initViews from onCreateView; onResume and the fetch callbacks run after that, so
     * the first access never meets an unset property.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * Created once per view in initViews; its showing state is also the marker that a fetch chain
     * is in progress.
     */
    private lateinit var loadingDialog: LoadingDialog
    /** Storage was asked for on this visit; the resume after the answer does not ask again. */
    private var storageAsked = false

    /**
     * Companion members are shared by every instance and kept for the life of the process, so a
     * recreated fragment sees the previous fetch.
     */
    companion object {
        /**
         * Filled in chain order: Images, Videos, Audios, Voice Notes, Profile Pictures, Documents,
         * Stickers, GIFs, Database, which gives nine entries after a full run.
         */
        var listCleanerMain = ArrayList<FolderItem>()
        /**
         * Becomes true only in the Database callback, after all nine entries are in the list.
         */
        var isAllDataFetched = false
    }


    /**
     * Second link, reached from the Images callback; it starts the Audios step only when its own
     * listing is non-null.
     */
    private fun fillWhatsAppVideosList() {
        val path = MediaPaths.videosDirectoryBusiness()
        val fileListTask = FileListTask(object : FilesFetchedListener {
            override fun onFilesFetched(fileList: ArrayList<FileItem>?) {
                val item = FolderItem()
                if (fileList != null) {
                    item.itemImage = R.drawable.ic_video
                    item.itemName = "Videos"
                    item.itemTotalFiles = fileList.size
                    item.list = fileList
                    listCleanerMain.add(item)
                    fillWhatsAppAudiosList()
                }
            }
        })

        // The task runs asynchronously, so this method returns before the callback adds the
        // folder.
        fileListTask.execute(path)
    }


    private fun fillWhatsAppAudiosList() {

        val path = MediaPaths.audiosDirectoryBusiness()

        val fileListTask = FileListTask(object : FilesFetchedListener {
            override fun onFilesFetched(fileList: ArrayList<FileItem>?) {
                val item = FolderItem()
                if (fileList != null) {
                    item.itemImage = R.drawable.ic_audio_icon
                    item.itemName = "Audios"
                    item.itemTotalFiles = fileList.size
                    item.list = fileList
                    listCleanerMain.add(item)
                    fillWhatsAppVoiceNotesList()
                }
            }
        })

        fileListTask.execute(path)
    }

    /**
     * First link of the chain, started by fillWhatsAppDataList after the list is cleared.
     */
    private fun fillWhatsAppImagesList() {
        val path = MediaPaths.imagesDirectoryBusiness()

        val fileListTask = FileListTask(object : FilesFetchedListener {
            override fun onFilesFetched(fileList: ArrayList<FileItem>?) {
                val item = FolderItem()
                // On a null listing nothing is appended and the chain stops here, so no later
                // folder is fetched, no adapter is set and the dialog stays shown; every link
                // behaves this way.
                if (fileList != null) {
                    item.itemImage = R.drawable.ic_images_icon
                    item.itemName = "Images"
                    item.itemTotalFiles = fileList.size
                    item.list = fileList
                    listCleanerMain.add(item)
                    fillWhatsAppVideosList()
                }
            }
        })

        fileListTask.execute(path)
    }

    /**
     * Last link, reached from the GIFs callback; only this step touches the view.
     */
    private fun fillWhatsAppDatabaseList() {
        val path = MediaPaths.databaseDirectoryBusiness()
        val fileListTask = FileListTask(object : FilesFetchedListener {
            override fun onFilesFetched(fileList: ArrayList<FileItem>?) {
                val item = FolderItem()
                if (fileList != null) {
                    item.itemImage = R.drawable.ic_database_icon
                    item.itemName = "Database"
                    item.itemTotalFiles = fileList.size
                    item.list = fileList
                    listCleanerMain.add(item)

                    // The adapter is built once, over the complete list, so the grid never shows a
                    // partial set of folders.
                    recyclerView.adapter = CleanerAdapter(mContext!!, listCleanerMain, this@BusinessCleanerFragment)
                    loadingDialog.dismissIt()
                    // The flag is set after dismissal; from here on resumes take the cached branch
                    // of fillWhatsAppDataList.
                    isAllDataFetched = true
                }
            }
        })
        fileListTask.execute(path)
    }

    /**
     * Fourth link, after Audios; it leads on to Profile Pictures.
     */
    private fun fillWhatsAppVoiceNotesList() {
        val path = MediaPaths.voiceDirectoryBusiness()
        val fileListTask = FileListTask(object : FilesFetchedListener {
            override fun onFilesFetched(fileList: ArrayList<FileItem>?) {
                val item = FolderItem()
                if (fileList != null) {
                    item.itemImage = R.drawable.ic_voice_icon
                    item.itemName = "Voice Notes"
                    item.itemTotalFiles = fileList.size
                    item.list = fileList
                    listCleanerMain.add(item)
                    fillWhatsAppProfilePicturesList()
                }
            }
        })
        fileListTask.execute(path)
    }

    /**
     * Fifth link, after Voice Notes; it leads on to Documents.
     */
    private fun fillWhatsAppProfilePicturesList() {
        val path = MediaPaths.profilePhotosDirectoryBusiness()

        val fileListTask = FileListTask(object : FilesFetchedListener {
            override fun onFilesFetched(fileList: ArrayList<FileItem>?) {
                val item = FolderItem()
                if (fileList != null) {
                    item.itemImage = R.drawable.ic_profile_icon
                    item.itemName = "Profile Pictures"
                    item.itemTotalFiles = fileList.size
                    item.list = fileList
                    listCleanerMain.add(item)
                    fillWhatsAppDocumentsList()
                }
            }
        })

        fileListTask.execute(path)
    }

    /**
     * Sixth link, after Profile Pictures; it leads on to Stickers.
     */
    private fun fillWhatsAppDocumentsList() {
        val path = MediaPaths.documentsDirectoryBusiness()

        val fileListTask = FileListTask(object : FilesFetchedListener {
            override fun onFilesFetched(fileList: ArrayList<FileItem>?) {
                val item = FolderItem()
                if (fileList != null) {
                    item.itemImage = R.drawable.ic_documents_icon
                    item.itemName = "Documents"
                    item.itemTotalFiles = fileList.size
                    item.list = fileList
                    listCleanerMain.add(item)
                    fillWhatsAppStickersList()
                }
            }
        })

        fileListTask.execute(path)
    }

    /**
     * Seventh link, after Documents; it leads on to GIFs.
     */
    private fun fillWhatsAppStickersList() {
        val path = MediaPaths.stickersDirectoryBusiness()
        val fileListTask = FileListTask(object : FilesFetchedListener {
            override fun onFilesFetched(fileList: ArrayList<FileItem>?) {
                val item = FolderItem()
                if (fileList != null) {
                    item.itemImage = R.drawable.ic_sticker_icon
                    item.itemName = "Stickers"
                    item.itemTotalFiles = fileList.size
                    item.list = fileList
                    listCleanerMain.add(item)
                    fillWhatsAppGifsList()
                }
            }
        })
        fileListTask.execute(path)
    }

    /**
     * Eighth link, after Stickers; it hands off to the final Database step.
     */
    private fun fillWhatsAppGifsList() {
        val path = MediaPaths.gifsDirectoryBusiness()
        val fileListTask = FileListTask(object : FilesFetchedListener {
            override fun onFilesFetched(fileList: ArrayList<FileItem>?) {
                val item = FolderItem()
                if (fileList != null) {
                    item.itemImage = R.drawable.ic_gif_icon
                    item.itemName = "GIFs"
                    item.itemTotalFiles = fileList.size
                    item.list = fileList
                    listCleanerMain.add(item)
                    fillWhatsAppDatabaseList()
                }
            }
        })
        fileListTask.execute(path)
    }

    /**
     * Entry point for the fetch, reached only once storage access has been confirmed; it either
     * starts the chain or rebinds the cached list.
     */
    private fun fillWhatsAppDataList() {
        if (!isAllDataFetched) {
            // The loading dialog shows while a chain runs; a resume meanwhile lets it finish.
            if (loadingDialog.isShowing) return
            Log.d(TAG, "fillWhatsAppDataList: Fetching Data")
            // The list is cleared before the chain starts, so a second full run does not append
            // another nine entries for a total of eighteen.
            listCleanerMain.clear()
            loadingDialog.show()
            // Only the first link is started here; each callback triggers the next.
            fillWhatsAppImagesList()
        } else {
            Log.d(TAG, "fillWhatsAppDataList: Already fetched ${listCleanerMain.size}")
            // No scan in this branch: a new adapter wraps the same shared list, for example the
            // nine folders fetched by an earlier instance.
            recyclerView.adapter = CleanerAdapter(mContext!!, listCleanerMain, this)
        }
    }



    // ---------- Fragment lifecycle methods ----------
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // mContext is already set by onAttach, and the language is applied before the layout is
        // inflated.
        LanguageHelper.setDefaultLanguage(mContext!!)
        val view = inflater.inflate(R.layout.fragment_app_business_cleaner, container, false)
        initViews(view)
        // Loading starts when the view is created, so an ad can be ready before a folder is
        // tapped.
        initInterstitialAd()
        return view
    }

    private fun initInterstitialAd() {
        AdLoader.loadAppAdFullScreenAd(mContext!!)
    }

    /**
     * Runs on every resume, including the return from the permission prompt or from system
     * settings, so granted access is picked up without an explicit callback.
     */
    override fun onResume() {
        super.onResume()
        // Below API 30, read/write permission is enough; from API 30 all-files access is checked
        // as well.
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

    private fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        // A span count of 1 gives a single column, one folder per row.
        recyclerView.layoutManager = GridLayoutManager(mContext!!, 1)
        loadingDialog = LoadingDialog(context = mContext!!)
    }

    /**
     * A null folder is ignored; otherwise the size of its list decides between opening the list
     * screen and showing a toast.
     */
    override fun onItemClicked(modelFolder: FolderItem?, position: Int) {
        modelFolder?.let {
            if (modelFolder.list.size > 0) {


                val intent = Intent(mContext!!, AppBusinessCleanerListActivity::class.java)
                // The whole FolderItem, including its file list, travels in the intent under the
                // key "Model".
                intent.putExtra("Model", modelFolder)
                // The activity is not started here; the intent is handed to AdLoader together with
                // its stored interstitial.
                AdLoader.callForAdBeforeNewActivity(mContext, AdLoader.staticInterstitialAd, intent)

            } else {
                // For an empty Images folder the toast reads "Images  list is empty.", with the
                // two spaces as written.
                Toast.makeText(mContext!!, modelFolder.itemName + "  list is empty.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ---------- Storage Permission handling ----------
    /*---------------------- FOR ALL ANDROID < 11-----------------------------*/
    private fun checkPermissionAndGo() {
        // Both permissions must be granted to fetch; if either one is missing, a request is made
        // at most once per visit.
        if (ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            fillWhatsAppDataList()
        } else if (!storageAsked) {
            storageAsked = true
            // The cast requires the host context to be an Activity; request code 1 is matched in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                mContext as Activity,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 1
            )
        }
    }
    /*---------------------- FOR ALL ANDROID >= 11-----------------------------*/
    /** Need to request android 11 permissions */
    private fun checkAndroid11Permissions() {
        // The same read/write gate as below API 30, but passing it leads to the all-files check
        // instead of straight to the fetch.
        if (ContextCompat.checkSelfPermission(
                mContext!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                mContext!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, " Android 11 Read/Write is already granted. Now asking Manage Storage Permission.")
            checkManageStoragePermissionAPI30(3)
        } else if (!storageAsked) {
            storageAsked = true
            Log.d(TAG, " Android 11 Asking Read/Write Storage Permission.")
            ActivityCompat.requestPermissions(
                mContext as Activity,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 2
            )
        }
    }

    /** Need to request android 11 Manage Storage Files permissions */
    @TargetApi(Build.VERSION_CODES.R)
    private fun checkManageStoragePermissionAPI30(requestCode: Int) {
        // `Environment.isExternalStorageManager` exists only from API 30; this method is reached
        // only from the API 30+ branch, in line with the TargetApi annotation.
        if (!Environment.isExternalStorageManager()) {
            Log.d(
                TAG,
                " Android 11 Asking Manage Storage Permission.."
            )
            // The dialog is not cancelable, so only its buttons close it. Allow opens the system
            // all-files access screen, and the following onResume checks again. storageAsked is
            // not consulted here, so each resume without access shows the dialog again.
            AlertDialog.Builder(
                mContext
            ).setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setTitle(mContext!!.getString(R.string.manage_expression))
                .setMessage(mContext!!.getString(R.string.data_string))
                .setPositiveButton(
                    mContext!!.getString(R.string.allow_pe)
                ) { dialogInterface, i ->
                    startActivity(
                        Intent(
                            Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                        )
                    )
                }.setNegativeButton(
                    mContext!!.getString(R.string.cancelss)
                ) { dialog, which ->
                    dialog.dismiss()
                }.create().show()
        } else {
            Log.d(
                TAG,
                " Android 11 Manage Storage Permission is already granted."
            )
            // With all-files access present, the fetch goes ahead; this is the usual path on API
            // 30+ once setup is done.
            fillWhatsAppDataList()
        }
    }

    /**
     * Codes 1 and 2 come from the two requestPermissions calls above; 1 starts the fetch and 2
     * moves on to the all-files step.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                Log.d(TAG, " Granted Below Android 11 All permissions.")
                // Only the first result, READ_EXTERNAL_STORAGE, is tested: for grantResults of
                // [granted, denied] the fetch still starts, while an empty array counts as not
                // granted.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fillWhatsAppDataList()
                } else {
                    Log.d(TAG, "Not Granted Below Android 11 All permissions.")
                }
                return
            }

            2 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, " Granted Android 11 Read/Write permissions.")
                    // Read/write is granted on API 30+, so the all-files access check comes next.
                    checkManageStoragePermissionAPI30(3)
                } else {
                    Log.d(TAG, "Not Granted Android 11 Read/Write permissions.")
                }
                return
            }

            // This uses the same first-result test as the other codes and leads straight to the
            // fetch when it passes.
            3 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, " Granted Android 11 Manage Storage Permission permissions.")
                    fillWhatsAppDataList()
                } else {
                    Log.d(TAG, "Not Granted Android 11 Manage Storage Permissio permissions.")
                }
                return
            }

            else -> return
        }
    }
}
