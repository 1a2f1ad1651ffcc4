/*
 * Builds status folder paths from the external storage root. Each getter checks whether the folder
 * under Android/media/<package>/ is an existing directory and returns it, or otherwise returns the
 * folder directly under the root. That fallback is returned without any check, so callers may get
 * a File that does not exist and must handle an absent or empty folder. Both getters log the
 * branch taken under TAG.
 */
package app.util2

import android.os.Environment
import android.util.Log
import java.io.File

/**
 * The status folders of WhatsApp and WhatsApp Business. Like MediaPaths, the scoped folder under
 * Android/media is tried first and the legacy root folder is the fallback.
 */
class WhatsAppFolders {

    companion object {

        var TAG = "PathLogs:"

        fun getWhatsAppFolder(): File {
            // For a root <root>, this tests
            // <root>/Android/media/com.whatsapp/WhatsApp/Media/.Statuses; isDirectory is false
            // both when the path is missing and when it is a plain file.
            if (File(Environment.getExternalStorageDirectory().toString() + File.separator + "Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses").isDirectory) {
                Log.d(TAG, "getWhatsAppFolder: Is Dir")
                return File(Environment.getExternalStorageDirectory().toString() + File.separator + "Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses")
            } else {
                Log.d(TAG, "getWhatsAppFolder: Is Not Dir")
                // Fallback path: <root>/WhatsApp/Media/.Statuses.
                return File(Environment.getExternalStorageDirectory().toString() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses")
            }
        }

        fun getWhatsAppBusinessFolder(): File {
            // The same test for the business app, whose package folder is com.whatsapp.w4b and
            // whose app folder name contains a space.
            if (File(Environment.getExternalStorageDirectory().toString() + File.separator + "Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Media" + File.separator + ".Statuses").isDirectory) {
                Log.d(TAG, "getWhatsAppBusinessFolder: Is Dir")
                return File(Environment.getExternalStorageDirectory().toString() + File.separator + "Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Media" + File.separator + ".Statuses")
            } else {
                Log.d(TAG, "getWhatsAppBusinessFolder: Is Not Dir")
                // Fallback path: <root>/WhatsApp Business/Media/.Statuses.
                return File(Environment.getExternalStorageDirectory().toString() + File.separator + "WhatsApp Business" + File.separator + "Media" + File.separator + ".Statuses")
            }
        }
    }
}
