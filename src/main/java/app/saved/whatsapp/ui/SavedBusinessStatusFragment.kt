/*
 * Splits the files in a saved business-status folder into a photo pane and a video pane, with two
 * cards to switch between them. Each time the fragment starts, onStart clears both lists, then
 * either asks for storage permission or loads the folder. If permission is needed, the load waits
 * until onRequestPermissionsResult sees request code 1 granted. A load scans the folder under the
 * public Downloads directory, sorts each file by MediaTypeChecker, builds new child fragments from
 * the two lists, shows the photo pane in frameLayout4 and marks the photo card as selected. Card
 * clicks then swap the pane and the highlight.
 */
package app.saved.whatsapp.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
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

import app.model.MediaItem
import app.cyrolia.SavedPhotoFragment
import app.cyrolia.SavedVideoFragment
import app.util2.MediaTypeChecker

import com.teldevo.hd.free.all.videodownloader.R

import java.io.File

class SavedBusinessStatusFragment : Fragment(), View.OnClickListener {

    private lateinit var ivVideosApp: ImageView
    private lateinit var ivPhotosApp: ImageView
    private lateinit var tvVideosApp: TextView
    private lateinit var tvPhotosApp: TextView
    private lateinit var cvVideosApp: CardView
    private lateinit var cvPhotosApp: CardView
    private lateinit var activityContext: Context
    /**
     * Both lists are filled only by the load and emptied in onStart, so a restart followed by a
     * reload does not add the same files twice.
     */
    private val listWhatsappPhotos = ArrayList<MediaItem>()
    private val listWhatsappVideos = ArrayList<MediaItem>()

    /**
     * Number of entries in listFileApp, set during the load; if reading the size throws, it keeps
     * the count from an earlier load.
     */
    internal var listFileLengthApp = 0
    private lateinit var listFileApp: Array<File>
    private lateinit var fileMain: File

    // Empty panes until a load builds them from the saved folder, so a tab tap before that works.
    private var savedPhotoFragmentApp = SavedPhotoFragment.getInstance(listWhatsappPhotos)
    private var savedVideoFragmentApp = SavedVideoFragment.getInstance(listWhatsappVideos)

    /**
     * Asks for read and write storage together under request code 1, the code
     * onRequestPermissionsResult checks; nothing is asked when both are already granted.
     */
    private fun checkForStoragePermissions() {
        if (ContextCompat.checkSelfPermission(
                activityContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                activityContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                1
            )
        }
    }

    /**
     * Must run before onStart or onClick, since both touch these lateinit views; onCreateView
     * calls it, and onCreateView comes before onStart.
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
    }


    /**
     * Any exception, including an unset lateinit, is caught by the outer catch and ends the load
     * with no message, leaving the panes as they were.
     */
    private fun loadSaveBusinessStatusesData() {
        try {
            if (android.os.Environment.getExternalStorageState() ==
                android.os.Environment.MEDIA_MOUNTED
            ) {
                val path =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        .absolutePath +
                            File.separator + "WhatsApp Status App" + File.separator + "Business WhatsApp Statuses" + File.separator
                // If storage is not mounted, fileMain keeps the path from an earlier load; on a
                // first load it is still unset, so the exists check below throws.
                fileMain = File(path)
            } else {
                Toast.makeText(activityContext, "Storage Empty", Toast.LENGTH_SHORT).show()
            }

            if (!fileMain.exists()) {
                Log.d("APPLOGGER:", "SavedWhatsBusinessResume Not Exist")
                // Nothing saved yet: no files, and both panes below are made empty.
                listFileApp = arrayOf()
            } else if (!fileMain.isDirectory) {
                // A plain file at this path: nothing is listed and the tabs are not set up.
                return
            } else {
                listFileApp = fileMain.listFiles()
            }
            try {
                listFileLengthApp = listFileApp.size
            } catch (e : Exception){
            }
            // Example: a folder holding a.jpg, b.mp4 and notes.txt gives one photo item and one
            // video item, and the text file is skipped.
            if (listFileLengthApp > 0) {
                for (i in 0 until listFileLengthApp) {
                    val path = listFileApp[i].absolutePath
                    // The image check runs first, so a path that both checks accept goes to photos
                    // only.
                    if (MediaTypeChecker.isImage(path)) {
                        listWhatsappPhotos.add(
                            MediaItem(
                                listFileApp[i].name,
                                listFileApp[i].absolutePath
                            )
                        )
                    } else if (MediaTypeChecker.isVideo(listFileApp[i].absolutePath)) {
                        listWhatsappVideos.add(
                            MediaItem(
                                listFileApp[i].name,
                                listFileApp[i].absolutePath
                            )
                        )
                    }
                }
            }

            Log.d("APPLOGGER:", "SavedWhatsBusinessResume Inner")

            // Fresh panes are built from the just-filled lists; onClick reads these fields, so
            // later card taps show this load's files.
            savedPhotoFragmentApp = SavedPhotoFragment.getInstance(listWhatsappPhotos)
            savedVideoFragmentApp = SavedVideoFragment.getInstance(listWhatsappVideos)

            // The activity's fragment manager is used, so frameLayout4 is looked up in the
            // activity's view hierarchy.
            val manager = requireActivity().supportFragmentManager
            val transaction = manager.beginTransaction()
            transaction.replace(R.id.frameLayout4, savedPhotoFragmentApp)
            transaction.commit()

            // Puts the cards in the photo-selected state, matching the pane that was just shown.
            ivPhotosApp.visibility = View.VISIBLE
            ivVideosApp.visibility = View.INVISIBLE
            tvPhotosApp.setTextColor(activityContext.resources
                .getColor(R.color.colorMyPrimary))
            tvVideosApp.setTextColor(activityContext.resources
                .getColor(R.color.colorTint))
        } catch (e : Exception){
        }
    }

    /**
     * The context kept here is used for the permission checks, the toasts and the colour lookups,
     * so those calls need onAttach to have run first.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.activityContext = context
    }

    /**
     * Each branch sets the indicators and colours for its card, then replaces the content of
     * frameLayout4, so only one pane is shown at a time.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.cvPhotos -> {
                ivPhotosApp.visibility = View.VISIBLE
                ivVideosApp.visibility = View.INVISIBLE
                tvPhotosApp.setTextColor(activityContext.resources
                        .getColor(R.color.colorMyPrimary))
                tvVideosApp.setTextColor(activityContext.resources
                    .getColor(R.color.colorTint))

                val manager = requireActivity().supportFragmentManager
                val transaction = manager.beginTransaction()
                transaction.replace(R.id.frameLayout4, savedPhotoFragmentApp)
                transaction.commit()
            }
            R.id.cvVideos -> {
                ivPhotosApp.visibility = View.INVISIBLE
                ivVideosApp.visibility = View.VISIBLE
                tvVideosApp.setTextColor(activityContext.resources
                    .getColor(R.color.colorMyPrimary))
                tvPhotosApp.setTextColor(activityContext.resources
                    .getColor(R.color.colorTint))

                val manager = requireActivity().supportFragmentManager
                val transaction = manager.beginTransaction()
                transaction.replace(R.id.frameLayout4, savedVideoFragmentApp)
                transaction.commit()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val mView = inflater.inflate(R.layout.fragment_saved_whats_business, container, false)
        initMainViews(mView)
        return mView
    }

    /**
     * Only the first result is checked, which belongs to READ_EXTERNAL_STORAGE because it was
     * requested first; a denial leaves the panes empty and shows no message.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {

            // Checking whether user granted the permission or not.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadSaveBusinessStatusesData()
                // Showing the toast message
                Toast.makeText(activityContext, "Permissions are granted!", Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * onStart runs on every return to the foreground, so the lists are emptied before each reload;
     * with permission missing, loading waits for the permission callback.
     */
    override fun onStart() {
        super.onStart()
        listWhatsappPhotos.clear()
        listWhatsappVideos.clear()

        if (ContextCompat.checkSelfPermission(
                activityContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                activityContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            checkForStoragePermissions()
        } else {
            loadSaveBusinessStatusesData()
        }
    }
}
