package com.teldevo.hd.free.all.videodownloader.app_activities

import android.util.Log

import d.a.a.e_2

import app.business.cleaner.ui.WhatsAppCleanerFragment

import java.io.File

/**
 * Deletes the listed paths once the user confirms, then leaves the list screen.
 */
class DeleteConfirmListener(private val listDelete: ArrayList<String>,private val activity: AppWhatsAppCleanerListActivity) : e_2.c_2 {

    override fun onClick(sDialog: e_2) {
        sDialog.c(false)
        listDelete.forEach {
            val file = File(it)
            // Paths already gone are skipped; a failed delete is not reported.
            if (file.exists()) {
                Log.d(activity.TAG, "onClick: Deleting")
                file.delete()
            }
        }
        sDialog.c(true)
        // Makes the cleaner fragment fetch its data again, since the files it counted may have
        // changed.
        WhatsAppCleanerFragment.setAllDataFetched(false)
        // Returns to the previous screen, which shows the updated data instead of this now stale
        // list.
        activity.onBackPressed()
    }
}
