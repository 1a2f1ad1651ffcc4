/*
 * On confirm, closes the dialog and deletes each listed path that still exists on disk. It then
 * clears the fragment's fetched flag and goes back from the list activity.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import android.util.Log

import cn.pedant.SweetAlert.SweetAlertDialog

import app.business.cleaner.ui.WhatsAppCleanerFragment

import java.io.File

class DeleteFilesConfirmListener(private val listDelete: ArrayList<String>,private val activity: AppWhatsAppCleanerListActivity) : SweetAlertDialog.OnSweetClickListener {

    override fun onClick(sDialog: SweetAlertDialog) {
        sDialog.dismissWithAnimation()
        listDelete.forEach {
            val file = File(it)
            if (file.exists()) {
                Log.d(activity.TAG, "onClick: Deleting")
                file.delete()
            }
        }
        sDialog.cancel()
        // Clearing this flag marks the cleaner fragment's data as not fully fetched after files
        // were removed.
        WhatsAppCleanerFragment.isAllDataFetched = false
        activity.onBackPressed()
    }
}
