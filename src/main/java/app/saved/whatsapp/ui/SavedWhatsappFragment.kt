/*
 * Shows saved status media in two tabs, photos and videos, each a child pane placed in
 * frameLayout3. onAttach keeps the context, onCreateView binds the tab cards, and onStart empties
 * both lists and then either scans at once or asks for storage access, whose grant in
 * onRequestPermissionsResult runs the same scan. The scan reads one folder under the public
 * Downloads directory, sorts its files with MediaTypeChecker into the two lists, builds the panes
 * from them and opens the photo tab. Tab taps then swap the pane and the highlight between the two
 * cards.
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
import com.teldevo.hd.free.all.videodownloader.R
import app.model.MediaItem
import app.cyrolia.SavedPhotoFragment
import app.cyrolia.SavedVideoFragment
import app.util2.MediaTypeChecker
import java.io.File

/**
 * Registered as the click listener of both tab cards; onClick tells them apart by view id.
 */
class SavedWhatsappFragment : Fragment(), View.OnClickListener {

    private lateinit var ivPhotosApp: ImageView
    private lateinit var ivVideosApp: ImageView
    private lateinit var cvPhotosApp: CardView
    private lateinit var cvVideosApp: CardView
    private lateinit var tvPhotosApp: TextView
    private lateinit var tvVideosApp: TextView
    /**
     * Entry count from the last scan; it keeps its previous value if listFileApp cannot be read.
     */
    internal var listFileLengthApp: Int = 0
    private lateinit var listFileApp: Array<File>
    private lateinit var fileMain: File
    private var listWhatsappPhotos = ArrayList<MediaItem>()
    private var listWhatsappVideos = ArrayList<MediaItem>()
    // Empty panes until a scan builds them from the saved folder, so a tab tap before that works.
    private var savedPhotoFragmentApp: SavedPhotoFragment? = SavedPhotoFragment.getInstance(listWhatsappPhotos)
    private var savedVideoFragmentApp: SavedVideoFragment? = SavedVideoFragment.getInstance(listWhatsappVideos)
    /**
     * Set in onAttach; the !! reads in onStart, onClick and the scan rely on it being set before
     * they run.
     */
    private var activityContext: Context? = null

    private fun checkForStoragePermissions() {
        // Both read and write must be granted; if either is missing, both are requested together
        // under request code 1, the code onRequestPermissionsResult checks for.
        if (ContextCompat.checkSelfPermission(activityContext!!, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                activityContext!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            return
        }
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
    }

    // Scans the saved statuses folder and splits its files into photos and videos
    private fun loadSaveStatusesData() {
        try {
            var fullPath: String = ""
            // When storage is not mounted only a toast shows and fileMain keeps its earlier value;
            // if it was never assigned, reading it below throws and the catch ends the scan.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                fullPath =
                    (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
                            + File.separator + "WhatsApp Status App" + File.separator + "WhatsApp Statuses" + File.separator)
                fileMain = File(fullPath)
            } else {
                Toast.makeText(activityContext, "Storage Empty", Toast.LENGTH_SHORT).show()
            }

            if (!fileMain.exists()) {
                Log.d("APPLOGGER:", "SavedWhatsResume Not Exist")
                // Nothing saved yet: no files, and the panes below are made empty.
                listFileApp = arrayOf()
            } else if (!fileMain.isDirectory) {
                return
            } else {
                listFileApp = fileMain.listFiles()
            }
        } catch (e: Exception) {
            // Any exception during the folder lookup ends the scan before either list or pane
            // changes.
            return
        }

        try {
            // Guarded because listFileApp may never have been assigned, in which case the count
            // stays unchanged.
            listFileLengthApp = listFileApp.size
        } catch (e: Exception) {

        }

        try {
            // Each file lands in at most one list; for example, three files where one is an image,
            // one a video and one neither give one photo item and one video item.
            if (listFileLengthApp > 0) {
                for (i in 0 until listFileLengthApp) {
                    if (MediaTypeChecker.isImage(listFileApp[i].absolutePath)) {
                        listWhatsappPhotos.add(MediaItem(listFileApp[i].name, listFileApp[i].absolutePath))
                    } else if (MediaTypeChecker.isVideo(listFileApp[i].absolutePath)) {
                        listWhatsappVideos.add(MediaItem(listFileApp[i].name, listFileApp[i].absolutePath))
                    }
                }
            }
            Log.d("APPLOGGER:", "SavedWhatsResume Inner")
            // New pane instances replace the ones from the field initializers, so later tab taps
            // show this scan's result.
            savedPhotoFragmentApp = SavedPhotoFragment.getInstance(listWhatsappPhotos)
            savedVideoFragmentApp = SavedVideoFragment.getInstance(listWhatsappVideos)

            // Photos become the selected tab after every scan, so the indicator and text colors
            // are set to match it.
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frameLayout3, savedPhotoFragmentApp!!)
            transaction.commit()
            ivPhotosApp.visibility = View.VISIBLE
            ivVideosApp.visibility = View.INVISIBLE
            tvPhotosApp.setTextColor(activityContext!!.resources.getColor(R.color.colorMyPrimary))
            tvVideosApp.setTextColor(activityContext!!.resources.getColor(R.color.colorTint))
        } catch (e: Exception) {

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityContext = context
    }

    override fun onClick(view: View?) {
        // Each branch shows the chosen card's indicator, gives it the primary color, tints the
        // other card and swaps in that tab's pane.
        if (view?.id == R.id.cvPhotos) {

            ivPhotosApp.visibility = View.VISIBLE
            ivVideosApp.visibility = View.INVISIBLE
            tvPhotosApp.setTextColor(activityContext!!.resources.getColor(R.color.colorMyPrimary))
            tvVideosApp.setTextColor(activityContext!!.resources.getColor(R.color.colorTint))
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frameLayout3, savedPhotoFragmentApp!!)
            transaction.commit()

        } else if (view?.id == R.id.cvVideos) {
            ivPhotosApp.visibility = View.INVISIBLE
            ivVideosApp.visibility = View.VISIBLE
            tvVideosApp.setTextColor(activityContext!!.resources.getColor(R.color.colorMyPrimary))
            tvPhotosApp.setTextColor(activityContext!!.resources.getColor(R.color.colorTint))
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frameLayout3, savedVideoFragmentApp!!)
            transaction.commit()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_saved_whatsapp, container, false)
        initMainViews(view)

        return view
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, which is the read permission given the order it was
        // requested in.
        if (requestCode == 1 && (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            loadSaveStatusesData()
            Toast.makeText(activityContext, "Permissions are granted!", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onStart() {
        super.onStart()
        // Emptied before each scan so that coming back to the fragment does not add the same files
        // twice.
        listWhatsappPhotos.clear()
        listWhatsappVideos.clear()

        // The scan runs here only when both permissions are already held; otherwise it waits for
        // the permission result.
        if (ContextCompat.checkSelfPermission(activityContext!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                activityContext!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED) {
            loadSaveStatusesData()
        } else {
            checkForStoragePermissions()
        }
    }
}
