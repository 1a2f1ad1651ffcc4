/*
 * Static helpers: URL and cookie strings built on caller-supplied StringBuilders, toasts and
 * layout inflation, connectivity checks, and view or share intents whose targets come from string
 * resources. Download, progress and toast calls forward unchanged to AppDownloader's companion, so
 * both classes share one progress dialog and the same companion fields. getNewItemPath resolves a
 * video name to a file in the Movies folder when storage is mounted. The intent launchers catch
 * every exception, so a missing handler leaves the screen as it is.
 */
package app.util2

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.teldevo.hd.free.all.videodownloader.R

import java.io.File
import java.io.FileNotFoundException

class AppUtils(var context: Context) {
    /**
     * Delegates to isConnectionAvailable with the context given to the constructor.
     */
    fun isNetworkApplicationAvailable(): Boolean = isConnectionAvailable(context)

    companion object {
        @JvmField
        var RootDirectoryInsta: String = AppDownloader.RootDirectoryInsta

        @JvmStatic
        fun inflate(parent: ViewGroup, layoutId: Int, root: ViewGroup?, attachToRoot: Boolean): View =
            LayoutInflater.from(parent.context).inflate(layoutId, root, attachToRoot)

        // The text is resolved through mContext, while the toast is shown with toastContext.
        fun showToast(mContext: Context, textId: Int, toastContext: Context, duration: Int) {
            Toast.makeText(toastContext, mContext.getString(textId), duration).show()
        }

        fun logError(exception: Throwable, message: String, tag: String) {
            // The message and exception text are joined with no separator, and a null exception
            // message appends "null"; for example, "Load failed: " with "timeout" logs "Load
            // failed: timeout".
            Log.e(tag, message + exception.message, exception)
        }

        @JvmStatic
        fun buildUrl(builder: StringBuilder, baseUrl: String, path: String): String =
            builder.append(baseUrl).append(path).toString()

        @JvmStatic
        fun buildUrlWithParam(builder: StringBuilder, baseUrl: String, path: String, param: String?): String =
            builder.append(baseUrl).append(path).append(param).toString()

        @JvmStatic
        fun appendUrlWithId(builder: StringBuilder, baseUrl: String, path: String, id: String?, suffix: String): StringBuilder =
            builder.append(baseUrl).append(path).append(id).append(suffix)

        @JvmStatic
        fun buildUrlWithId(builder: StringBuilder, baseUrl: String, path: String, id: String?, suffix: String): String =
            appendUrlWithId(builder, baseUrl, path, id, suffix).toString()

        @JvmStatic
        fun concatUrl(start: String, value: String?, end: String): String = start + value + end

        @JvmStatic
        fun startCookie(start: String): StringBuilder = StringBuilder(start)

        // This method and the three after it only forward to AppDownloader, so they behave exactly
        // like the calls there.
        fun startDownloadApplication(url: String?, comingDirectory: String, context: Context, fileName: String, repostText: String) =
            AppDownloader.startDownloadApplication(url, comingDirectory, context, fileName, repostText)

        fun showProgress(mContext: Context?) = AppDownloader.showProgress(mContext)

        fun hideProgress() = AppDownloader.hideProgress()

        fun setApplicationToast(context: Context, toastMsg: String?) = AppDownloader.setApplicationToast(context, toastMsg)

        // Opens the URL stored in R.string.more_app with ACTION_VIEW; any failure, such as no app
        // to handle it, is ignored.
        fun furtherAppsOnPlayStore(mContext: Activity) {
            try {
                mContext.startActivity(
                    Intent(
                        "android.intent.action.VIEW", Uri.parse(
                            mContext
                                .getString(R.string.more_app)
                        )
                    )
                )
            } catch (localException: Exception) {
            }
        }

        // When storage is mounted, the result is <external>/Movies/videoName, and missing folders
        // are created first. Otherwise the parent is null and the File holds videoName alone, so
        // its absolute path resolves against the process working directory.
        fun getNewItemPath(videoName: String): String {
            var itemFile: File? = null
            try {
                var outputDirectory: File? = null
                // "mounted" is the value of Environment.MEDIA_MOUNTED.
                if (Environment.getExternalStorageState() == "mounted") {
                    outputDirectory =
                        File(
                            Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + "/" + Environment.DIRECTORY_MOVIES
                        )
                    outputDirectory.mkdirs()
                }
                itemFile = File(
                    outputDirectory,
                    videoName
                )
            } catch (e1: FileNotFoundException) {
                e1.printStackTrace()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
            return itemFile!!.getAbsolutePath()
        }

        // Same pattern as furtherAppsOnPlayStore, using R.string.privacy_policy.
        fun goToPrivacyPolicy(mContext: Context) {
            try {
                mContext.startActivity(
                    Intent(
                        "android.intent.action.VIEW", Uri.parse(
                            mContext
                                .getString(R.string.privacy_policy)
                        )
                    )
                )
            } catch (localException: Exception) {
            }
        }

        // Same pattern, using R.string.rate_app.
        fun intentToPlayStore(mContext: Context) {
            try {
                mContext.startActivity(
                    Intent(
                        "android.intent.action.VIEW", Uri.parse(
                            mContext
                                .getString(R.string.rate_app)
                        )
                    )
                )
            } catch (localException: Exception) {
            }
        }

        fun isConnectionAvailable(mContext: Context): Boolean {
            val mConnectivityManager = mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
            var mNetworkInfo: NetworkInfo? = null
            // An exception from getActiveNetworkInfo is printed and treated as having no network.
            try {
                mNetworkInfo = mConnectivityManager.getActiveNetworkInfo()
            } catch (_ex: Exception) {
                _ex.printStackTrace()
            }
            return mNetworkInfo != null && mNetworkInfo.isConnected()
        }

        // Offers a chooser for a plain-text share with a fixed subject and the body from
        // R.string.share_app; failures are printed.
        fun shareToFriend(mContext: Activity) {
            try {
                val shareIntent = Intent("android.intent.action.SEND")
                shareIntent.type = "text/plain"
                val str = mContext.getString(R.string.share_app)
                shareIntent.putExtra("android.intent.extra.SUBJECT", "Check this Application on Google Play!")
                shareIntent.putExtra("android.intent.extra.TEXT", str)
                mContext.startActivity(Intent.createChooser(shareIntent, "Share App using..."))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Shows the dialog only while offline. The androidx AlertDialog needs an AppCompat-themed
        // context; any exception is swallowed, so no dialog appears. Either button closes the
        // dialog; Ok's listener does nothing else.
        fun showInternetDialog(context: Context) {
            if (!isConnectionAvailable(context)) {
                try {
                    val alertDialog = AlertDialog.Builder(context)
                    alertDialog.setTitle("No Internet !!!")
                    alertDialog.setMessage("Kindly enable your internet connection.")
                    val positiveListener: DialogInterface.OnClickListener =
                        DialogInterface.OnClickListener { di, i -> }
                    alertDialog.setPositiveButton("Ok", positiveListener)
                    val negativeListener: DialogInterface.OnClickListener =
                        DialogInterface.OnClickListener { dialog, id -> dialog.cancel() }
                    alertDialog.setNegativeButton("Cancel", negativeListener)
                    alertDialog.show()
                } catch (e: Exception) {
                }
            }
        }
    }
}
