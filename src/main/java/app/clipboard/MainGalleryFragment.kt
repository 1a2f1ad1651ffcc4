/*
 * Shows the media files in the public Downloads folder as swipeable tabs, one page per name-prefix
 * category. On each resume it checks read and write storage permission. Once both are held, or
 * once read is granted from the dialog, fillList scans the folder and sorts each file by name
 * prefix into the lists below. initFragmentsList then wraps each category list in a page and
 * installs a new pager adapter. The open tab is kept in the static currentFragPosition, which
 * PageChangeListener updates while the pager scrolls, so each rebuild reopens that page.
 */
package app.clipboard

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
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dueeeke.tablayout.SlidingTabLayout
import com.tuyenmonkey.mkloader.MKLoader
import com.teldevo.hd.free.all.videodownloader.R
import app.business.cleaner.ui.GenericDownloadFragment
import app.model.MediaItem
import app.ui.adapters.DownloaderPagerAdapter
import app.util2.LanguageHelper
import app.util2.PlatformConstants
import java.io.File

/**
 * Lifecycle order matters: onAttach stores mContext before onCreateView and onResume use it, and
 * every cast of mContext to Activity requires the host to be one.
 */
class MainGalleryFragment : Fragment() {


    /**
     * Count of every entry found by the last scan of Downloads, whether its name matched a prefix
     * or not; 0 when listFiles failed.
     */
    private var filesListLength : Int =0
    // ui
    private lateinit var mContext: Context
    /**
     * Tab strip bound to viewPager in initFragmentsList; it and the two views below are found in
     * initViews and must exist in fragment_app_main_gallery.
     */
    private lateinit var tabLayout2: SlidingTabLayout
    /**
     * Loading indicator made visible when fillList starts and hidden when it ends.
     */
    private lateinit var mkLoader: MKLoader
    private lateinit var viewPager : ViewPager
    //base path
    private lateinit var appMainFile : File
    /** Storage was asked for on this visit; the resume after the answer does not ask again. */
    private var storageAsked = false

    //list for each type of files
    var listDownloadedVideos: ArrayList<MediaItem> = ArrayList()
    /**
     * Each list from here down holds files whose names start with "Download-Video-" followed by
     * one PlatformConstants value; one list also accepts "Download-Img-". All are cleared and
     * refilled on every scan.
     */
    var listVideosFacebook: ArrayList<MediaItem> = ArrayList()
    var listVideosInstagram: ArrayList<MediaItem> = ArrayList()
    var listVideosSnackVideo: ArrayList<MediaItem> = ArrayList()
    var listVideosTwitter: ArrayList<MediaItem> = ArrayList()
    var listVideosLikee: ArrayList<MediaItem> = ArrayList()
    var listVideosSharechat: ArrayList<MediaItem> = ArrayList()
    var listVideosRoposo: ArrayList<MediaItem> = ArrayList()
    var listVideosTiktok: ArrayList<MediaItem> = ArrayList()
    var listVideosDailymotion: ArrayList<MediaItem> = ArrayList()
    var listVideosVimeo: ArrayList<MediaItem> = ArrayList()
    var listVideosMxTakatak: ArrayList<MediaItem> = ArrayList()
    var listVideosJosh: ArrayList<MediaItem> = ArrayList()
    var listVideosMoj: ArrayList<MediaItem> = ArrayList()
    var listVideosChingari: ArrayList<MediaItem> = ArrayList()
    var listVideosMitron: ArrayList<MediaItem> = ArrayList()
    var listVideosIMDb: ArrayList<MediaItem> = ArrayList()

    // fragments
    private val listFragments: ArrayList<Fragment> = ArrayList()
    /**
     * Static, so it is shared by every instance and survives view and fragment recreation while
     * the process lives; PageChangeListener writes it and initFragmentsList reads it.
     */
    companion object {
        var currentFragPosition = 0
    }
    /**
     * Log tag used by all messages in this fragment except the position log.
     */
    private val TAG ="MainGallery:"

    /* @checkForPermissions
     * such function checks for permission
     * */
    private fun checkForPermissions() {
        //checks if permission is already given or not if given then displays the content
        if (ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            && (ContextCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED)
        ) {
            // Both permissions are held, so every resume rescans and files added while the user
            // was away appear.
            fillList()
        } else if (!storageAsked) {
            // Set before the request because the permission dialog pauses and resumes the
            // fragment; that resume then finds the flag set and opens no second dialog.
            storageAsked = true
            // Request code 1 is the value onRequestPermissionsResult matches. If a permission is
            // still missing after the answer, nothing is scanned until a later visit.
            ActivityCompat.requestPermissions(
                mContext as Activity,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                1
            )
        }
    }

    /* @fillList
    * fills each category with the matching files found in the Downloads folder.
    * */
    private fun fillList() {
        (mContext as Activity).runOnUiThread {
            // runOnUiThread runs the block at once when already on the UI thread, as it is when
            // called from onResume, and posts it otherwise.
            mkLoader.visibility = View.VISIBLE
        }
        //removes outDated list
        listFragments.clear()
        // Every list is emptied before the scan, so a file deleted since the last visit disappears
        // and no file is added twice.
        listDownloadedVideos.clear()
        listVideosFacebook.clear()
        listVideosInstagram.clear()
        listVideosSnackVideo.clear()
        listVideosTwitter.clear()
        listVideosLikee.clear()
        listVideosSharechat.clear()
        listVideosRoposo.clear()
        listVideosTiktok.clear()
        listVideosDailymotion.clear()
        listVideosVimeo.clear()
        listVideosMxTakatak.clear()
        listVideosJosh.clear()
        listVideosMoj.clear()
        listVideosChingari.clear()
        listVideosMitron.clear()
        listVideosIMDb.clear()

        // The public Downloads directory; java.io.File drops the trailing separator, so
        // appMainFile names the directory itself.
        val tempPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath+File.separator
        appMainFile = File(tempPath)
        Log.d(TAG," "+ appMainFile.absolutePath)

        //check for app folder if exist or not
        appMainFile.mkdir()
        // The mkdir call above returns false and has no effect when Downloads already exists. Its
        // result is ignored, so only these existence and directory checks decide whether to scan.
        if (appMainFile.exists()) {
            if (appMainFile.isDirectory) {
                // listFiles returns null on an I/O error or when access is denied; every tab is
                // then empty.
                val list: Array<out File> = appMainFile.listFiles() ?: arrayOf()
                // Set from the whole listing, before any name is tested.
                filesListLength = list.size
                // Each entry is tested against every prefix with separate ifs, not else-if. A file
                // therefore lands in the combined list and again in each category whose prefix its
                // name starts with.
                for (list_i in list.indices) {
                    val fileName: String = list[list_i].name
                    // For the name "Download-Video-" + P + "a.mp4", with P one platform constant,
                    // this test adds it with the flag true, and the test for P below adds it
                    // again. The ".mp4" test is case-sensitive, so ".MP4" gives false.
                    if (fileName.startsWith("Download-Video-")|| fileName.startsWith("Download-Img-")) {
                        listDownloadedVideos.add(
                            MediaItem(
                                fileName,
                                list[list_i].absolutePath,
                                fileName.endsWith(".mp4")
                            )
                        )
                    }
                    // A category test requires the constant directly after the prefix. Only the
                    // next test also accepts "Download-Img-", so image files of the other
                    // categories reach only the combined list.
                    if (fileName.startsWith("Download-Video-"+PlatformConstants.PLATFORM_FACEBOOK)) {
                        listVideosFacebook.add(
                            MediaItem(
                                fileName,
                                list[list_i].absolutePath,
                                fileName.endsWith(".mp4")
                            )
                        )
                    }

                    // The one category that accepts both the video and the image prefix; an
                    // image's flag is false unless its name ends in ".mp4".
                    if (fileName.startsWith("Download-Video-"+PlatformConstants.PLATFORM_INSTAGRAM)||fileName.startsWith("Download-Img-"+PlatformConstants.PLATFORM_INSTAGRAM)) {
                        listVideosInstagram.add(
                            MediaItem(
                                fileName,
                                list[list_i].absolutePath,
                                fileName.endsWith(".mp4")
                            )
                        )
                    }
                    if (fileName.startsWith("Download-Video-"+PlatformConstants.PLATFORM_SNACK)) {
                        listVideosSnackVideo.add(
                            MediaItem(
                                fileName,
                                list[list_i].absolutePath,
                                fileName.endsWith(".mp4")
                            )
                        )
                    }
                    if (fileName.startsWith("Download-Video-"+PlatformConstants.PLATFORM_TWITTER)) {
                        listVideosTwitter.add(
                            MediaItem(
                                fileName,
                                list[list_i].absolutePath,
                                fileName.endsWith(".mp4")
                            )
                        )
                    }
                    if (fileName.startsWith("Download-Video-"+PlatformConstants.PLATFORM_LIKEE)) {
                        listVideosLikee.add(
                            MediaItem(
                                fileName,
                                list[list_i].absolutePath,
                                fileName.endsWith(".mp4")
                            )
                        )
                    }
                    if (fileName.startsWith("Download-Video-"+PlatformConstants.PLATFORM_SHARE_CHAT)) {
                        listVideosSharechat.add(
                            MediaItem(
                                fileName,
                                list[list_i].absolutePath,
                                fileName.endsWith(".mp4")
                            )
                        )
                    }
                    if (fileName.startsWith("Download-Video-"+PlatformConstants.PLATFORM_ROPOSO)) {
                        listVideosRoposo.add(
                            MediaItem(
                                fileName,
                                list[list_i].absolutePath,
                                fileName.endsWith(".mp4")
                            )
                        )
                    }
                    if (fileName.startsWith("Download-Video-"+PlatformConstants.PLATFORM_TIKTOK)) {
                        listVideosTiktok.add(
                            MediaItem(
                                fileName,
                                list[list_i].absolutePath,
                                fileName.endsWith(".mp4")
                            )
                        )
                    }
                    if (fileName.startsWith("Download-Video-"+PlatformConstants.PLATFORM_DAILY_MOTION)) {
                        listVideosDailymotion.add(
                            MediaItem(
                                fileName,
                                list[list_i].absolutePath,
                                fileName.endsWith(".mp4")
                            )
                        )
                    }
                    if (fileName.startsWith("Download-Video-"+PlatformConstants.PLATFORM_VIMEO)) {
                        listVideosVimeo.add(
                            MediaItem(
                                fileName,
                                list[list_i].absolutePath,
                                fileName.endsWith(".mp4")
                            )
                        )
                    }
                    if (fileName.startsWith("Download-Video-"+PlatformConstants.PLATFORM_TAKTAK)) {
                        listVideosMxTakatak.add(
                            MediaItem(
                                fileName,
                                list[list_i].absolutePath,
                                fileName.endsWith(".mp4")
                            )
                        )
                    }
                    if (fileName.startsWith("Download-Video-"+PlatformConstants.PLATFORM_JOSH)) {
                        listVideosJosh.add(
                            MediaItem(
                                fileName,
                                list[list_i].absolutePath,
                                fileName.endsWith(".mp4")
                            )
                        )
                    }
                    if (fileName.startsWith("Download-Video-"+PlatformConstants.PLATFORM_MOJ)) {
                        listVideosMoj.add(
                            MediaItem(
                                fileName,
                                list[list_i].absolutePath,
                                fileName.endsWith(".mp4")
                            )
                        )
                    }
                    if (fileName.startsWith("Download-Video-"+PlatformConstants.PLATFORM_CHINGARI)) {
                        listVideosChingari.add(
                            MediaItem(
                                fileName,
                                list[list_i].absolutePath,
                                fileName.endsWith(".mp4")
                            )
                        )
                    }
                    if (fileName.startsWith("Download-Video-"+PlatformConstants.PLATFORM_MITRON)) {
                        listVideosMitron.add(
                            MediaItem(
                                fileName,
                                list[list_i].absolutePath,
                                fileName.endsWith(".mp4")
                            )
                        )
                    }
                    if (fileName.startsWith("Download-Video-"+PlatformConstants.PLATFORM_IMDB)) {
                        listVideosIMDb.add(
                            MediaItem(
                                fileName,
                                list[list_i].absolutePath,
                                fileName.endsWith(".mp4")
                            )
                        )
                    }
                }
                // Tabs are built only when Downloads is a directory; otherwise the pager
                // keeps its previous adapter.
                initFragmentsList()
            }else{
                // Only logged. The loader is still hidden below, and the pager keeps whatever
                // pages it had.
                Log.d(TAG, " Not directory")
            }
        }else{
            // Reached when mkdir could not create the folder; as in the other branch, only a log
            // line results.
            Log.d(TAG, " File not exists")
        }
        (mContext as Activity).runOnUiThread {
            // Hidden on every normal path through fillList, because no branch returns early.
            mkLoader.visibility = View.GONE
        }
    }
    /**
     * initFragmentsList sets each category types of files.
     * */
    private fun initFragmentsList() {
        //Add each list into individual layout
        listFragments.add(GenericDownloadFragment.getFragmentInstance(listVideosFacebook))
        // Sixteen pages are added in this fixed order, and their indices are what
        // currentFragPosition stores. Reordering these lines changes which tab a saved position
        // reopens.
        listFragments.add(GenericDownloadFragment.getFragmentInstance(listVideosInstagram))
        listFragments.add(GenericDownloadFragment.getFragmentInstance(listVideosSnackVideo))
        listFragments.add(GenericDownloadFragment.getFragmentInstance(listVideosTwitter))
        listFragments.add(GenericDownloadFragment.getFragmentInstance(listVideosLikee))
        listFragments.add(GenericDownloadFragment.getFragmentInstance(listVideosSharechat))
        listFragments.add(GenericDownloadFragment.getFragmentInstance(listVideosRoposo))
        listFragments.add(GenericDownloadFragment.getFragmentInstance(listVideosTiktok))
        listFragments.add(GenericDownloadFragment.getFragmentInstance(listVideosDailymotion))
        listFragments.add(GenericDownloadFragment.getFragmentInstance(listVideosVimeo))
        listFragments.add(GenericDownloadFragment.getFragmentInstance(listVideosMxTakatak))
        listFragments.add(GenericDownloadFragment.getFragmentInstance(listVideosJosh))
        listFragments.add(GenericDownloadFragment.getFragmentInstance(listVideosMoj))
        listFragments.add(GenericDownloadFragment.getFragmentInstance(listVideosChingari))
        listFragments.add(GenericDownloadFragment.getFragmentInstance(listVideosMitron))
        listFragments.add(GenericDownloadFragment.getFragmentInstance(listVideosIMDb))


        // A new adapter over the refreshed page list is made on every call. It uses
        // childFragmentManager, so the pages belong to this fragment's own fragment manager.
        val adapter = DownloaderPagerAdapter(childFragmentManager, listFragments)
        // Keeps up to two pages on each side of the current one alive instead of destroying them
        // when off screen.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = adapter
        // The tab strip reads its tabs from the pager's adapter, so it is bound only after the
        // adapter is set.
        tabLayout2.setViewPager(viewPager)
        // Every rebuild adds one more listener to the same pager. All of them write the same
        // static position, so the stored value stays the same.
        viewPager.addOnPageChangeListener(PageChangeListener())
        Log.d("PosLog:","Position: $currentFragPosition")
        // Reopens the last tab seen; a fresh process starts at 0. ViewPager clamps an index past
        // the last page to the last page.
        viewPager.currentItem = currentFragPosition
        // Per-list sizes are logged so a scan's sorting can be checked from the log.
        Log.d(TAG, "initFragmentsList: List Fragment: " +listFragments.size + " ")
        Log.d(TAG, "initFragmentsList: List Directory: " +listDownloadedVideos.size + " ")
        Log.d(TAG, "initFragmentsList: listVideosFacebook:  " + listVideosFacebook.size + " ")
        Log.d(TAG, "initFragmentsList: listVideosInstagram:  " + listVideosInstagram.size + " ")
        Log.d(TAG, "initFragmentsList: listVideosSnackVideo:  " + listVideosSnackVideo.size + " ")
        Log.d(TAG, "initFragmentsList: listVideosTwitter:  " + listVideosTwitter.size + " ")
        Log.d(TAG, "initFragmentsList: listVideosLikee:  " + listVideosLikee.size + " ")
        Log.d(TAG, "initFragmentsList: listVideosSharechat:  " + listVideosSharechat.size + " ")
        Log.d(TAG, "initFragmentsList: listVideosRoposo:  " + listVideosRoposo.size + " ")
        Log.d(TAG, "initFragmentsList: listVideosTiktok:  " + listVideosTiktok.size + " ")
        Log.d(TAG, "initFragmentsList: listVideosDailymotion:  " + listVideosDailymotion.size + " ")
        Log.d(TAG, "initFragmentsList: listVideosVimeo:  " + listVideosVimeo.size + " ")
        Log.d(TAG, "initFragmentsList: listVideosMxTakatak:  " + listVideosMxTakatak.size + " ")
        Log.d(TAG, "initFragmentsList: listVideosJosh:  " + listVideosJosh.size + " ")
        Log.d(TAG, "initFragmentsList: listVideosMoj:  " + listVideosMoj.size + " ")
        Log.d(TAG, "initFragmentsList: listVideosChingari:  " + listVideosChingari.size + " ")
        Log.d(TAG, "initFragmentsList: listVideosMitron:  " + listVideosMitron.size + " ")
        Log.d(TAG, "initFragmentsList: listVideosIMDb:  " + listVideosIMDb.size + " ")


    }
    /**
     * initViews: initializes ui view element.
     * */
    private fun initViews(view: View) {
        // The three ids must be present in the inflated layout, or the later lateinit reads fail.
        mkLoader = view.findViewById(R.id.mkloader)
        viewPager = view.findViewById(R.id.viewPager)
        tabLayout2 = view.findViewById(R.id.tabLayout2)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for the permission checks, the language call and the Activity casts made later.
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Called before inflation, so the layout is inflated after the language helper has run.
        LanguageHelper.setDefaultLanguage(mContext)
        val view = inflater.inflate(R.layout.fragment_app_main_gallery, container, false)
        initViews(view)
        return view
    }


    /**
     * Receives the answer to the request made in checkForPermissions.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 matches the request above; any other code is ignored here.
        if (requestCode == 1) {
            // Only the first result is checked, which is READ_EXTERNAL_STORAGE because it comes
            // first in the requested array. An empty result array, as from an interrupted request,
            // leads to no scan.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fillList()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the fragment rescans the folder whenever
        // permission is held.
        checkForPermissions()
    }

    /**
     * Fires when the fragment leaves the screen, unlike the pause and resume caused by the
     * permission dialog.
     */
    override fun onStop() {
        super.onStop()
        // The next visit asks for storage again if it is still missing.
        storageAsked = false
    }


}
