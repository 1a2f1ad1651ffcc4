/*
 * Starts file downloads through the system DownloadManager and holds shared UI helpers: one
 * progress dialog, centred toasts, a logout confirmation and an Instagram post-link check.
 * startDownloadApplication stores the repost text and the Downloads path in companion fields. If
 * the name is already present in Downloads it shows a toast; otherwise it calls
 * downloadSpecificApplicationFile, which enqueues the request. After a successful enqueue, and
 * only while a network is connected, that method appends a DownloadItem carrying the enqueue id to
 * AppAllPlatformsActivity.list and opens the progress screen. Companion fields are process-wide,
 * so every caller reads and overwrites the same values.
 */
package app.util2

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.widget.Toast

import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_activities.AppAllPlatformsActivity
import com.teldevo.hd.free.all.videodownloader.app_activities.AppDownloadProgressActivity
import com.teldevo.hd.free.all.videodownloader.app_activities.AppInstagramLoginActivity

import app.model.DownloadItem

import java.io.File
import java.util.regex.Pattern

class AppDownloader(var context: Context) {
    /**
     * True only when an active network exists and reports connected; no active network gives
     * false. Unlike AppUtils.isConnectionAvailable, an exception from getActiveNetworkInfo is not
     * caught here.
     */
    fun isNetworkApplicationAvailable(): Boolean {
        val connectivityManager: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo: NetworkInfo? = connectivityManager.getActiveNetworkInfo()
        return activeNetworkInfo != null && activeNetworkInfo.isConnected()
    }

    companion object {
        /**
         * The one dialog that showProgress and hideProgress share; null until the first
         * showProgress call.
         */
        var appProgressDialog: ProgressDialog? = null
        var customDialog: Dialog? = null
        /**
         * Empty until startDownloadApplication runs; after that it holds the absolute path of the
         * public Downloads folder.
         */
        var FilePath: String = ""
        @JvmField
        var RootDirectoryInsta: String = Environment.DIRECTORY_DOWNLOADS
        /**
         * Overwritten by every startDownloadApplication call, even when the file already exists
         * and nothing is downloaded.
         */
        var StaticShareDownloadRepost: String = ""
        /**
         * Wipes the stored preferences through PreferencesHelper; only logoutUser's Yes button
         * calls it.
         */
        private fun clearPreference(context: Context) {
            PreferencesHelper.getPreferencesInstance(context).clearSharePrefs()
        }

        /**
         * Builds a request that may use Wi-Fi or mobile data, appears in the Downloads UI and
         * writes to the public Downloads folder under fileNameComing.
         */
        fun downloadSpecificApplicationFile(
            url: String?,
            comingDirectory: String,
            context: Context,
            fileNameComing: String
        ) {
            val request: DownloadManager.Request = DownloadManager.Request(Uri.parse(url))
            request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
            )
            // Keeps the notification after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setTitle(fileNameComing + "")
            request.setVisibleInDownloadsUi(true)
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileNameComing)
            // If enqueue throws, nothing is recorded and the progress screen is not opened.
            var downloadReference = 0L
            try {
                val manager: DownloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // The id returned here becomes itemId below, which ties the list entry to this
                // queued download.
                downloadReference = manager.enqueue(request)
            } catch (e: Exception) {
                Toast.makeText(context, "No Permission", Toast.LENGTH_SHORT).show()
                Log.e("Utils", "no write permission", e)
                return
            }

            // The check runs after enqueue, so with no connection the download stays queued but is
            // neither listed nor shown on the progress screen.
            if (AppUtils.isConnectionAvailable(context)) {
                val mItem = DownloadItem()
                mItem.itemId = downloadReference
                mItem.itemName = (fileNameComing)
                // The file the request writes to, in the public Downloads folder.
                mItem.itemDestinationUrl = (File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileNameComing).absolutePath)
                mItem.itemOriginUrl = (url)
                // The list lives in AppAllPlatformsActivity's companion; nothing here checks for
                // an existing id or removes entries.
                AppAllPlatformsActivity.list.add(mItem)
                context.startActivity(
                    Intent(
                        context,
                        AppDownloadProgressActivity::class.java
                    )
                )
            }
        }

        @JvmStatic
        fun hideProgress() {
            // Dismisses only a dialog that is showing. The IllegalArgumentException that dismiss
            // throws when the dialog's window is already gone is swallowed. The reference is kept,
            // so a later showProgress sees a dialog that is not showing and creates a new one.
            if (appProgressDialog != null && appProgressDialog!!.isShowing) {
                try {
                    appProgressDialog!!.dismiss()
                } catch (_ex: IllegalArgumentException) {
                }
            }
        }

        fun isValidApplicationIgLink(link: String?): Boolean {
            return Pattern.compile("(https?:\\/\\/(?:www\\.)?instagram\\.com\\/p\\/([^/?#&]+)).*", Pattern.CASE_INSENSITIVE)
                .matcher(link).matches()
        }

        fun logoutUser(activity: Activity) {
            val builder = AlertDialog.Builder(activity)
            // Yes clears preferences before opening the login screen; the calling activity is not
            // finished here.
            builder.setPositiveButton("Yes") { dialog, which ->
                clearPreference(activity)
                dialog.cancel()
                activity.startActivity(
                    Intent(
                        activity,
                        AppInstagramLoginActivity::class.java
                    )
                )
            }
            builder.setNegativeButton("No") { dialog, which -> dialog.cancel() }
            val dialog = builder.create()
            dialog.setMessage("Are you sure to logout?")
            dialog.show()
        }

        /**
         * context must be an Activity because of the cast below; the toast is posted to its UI
         * thread, so this may be called from a background thread.
         */
        @JvmStatic
        fun setApplicationToast(context: Context, toastMsg: String?) {
            (context as Activity).runOnUiThread {
                val toast = Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        }

        /**
         * A null context does nothing. A dialog that is already showing is reused, so repeated
         * calls show one dialog. Any exception from creating the dialog is printed, not thrown.
         */
        @JvmStatic
        fun showProgress(mContext: Context?) {
            try {
                if (mContext != null) {
                    // The dialog is created with no title or message, and its content is then
                    // replaced by the loading layout.
                    if (appProgressDialog == null || !appProgressDialog!!.isShowing) {
                        appProgressDialog = ProgressDialog.show(mContext, null, null)
                        appProgressDialog!!.setContentView(R.layout.app_progress_loading)
                    }
                }
            } catch (localException: Exception) {
                localException.printStackTrace()
            }
        }

        @JvmStatic
        fun startDownloadApplication(
            url: String?,
            comingDirectory: String,
            context: Context,
            fileName: String,
            repostText: String
        ) {
            StaticShareDownloadRepost = repostText
            // FilePath holds the public Downloads folder.
            FilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
            // Existence is checked at <external storage>/<Downloads>/fileName; for example,
            // "clip.mp4" that already exists there gives the toast and starts no download.
            val file = File("${Environment.getExternalStorageDirectory()}/${Environment.DIRECTORY_DOWNLOADS}/$fileName")
            if (!file.exists()) {
                downloadSpecificApplicationFile(url, comingDirectory, context, fileName)
            } else {
                setApplicationToast(context, "File is already downloaded.")
            }
        }
    }
}
