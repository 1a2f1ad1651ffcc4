/*
 * Handles the exit dialog's cancel button by cancelling the clicked dialog, if any.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import cn.pedant.SweetAlert.SweetAlertDialog

class ExitDialogListener : SweetAlertDialog.OnSweetClickListener {
    override fun onClick(dialog: SweetAlertDialog?) {
        dialog?.cancel()

    }
}
