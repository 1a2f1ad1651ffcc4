package com.teldevo.hd.free.all.videodownloader.app_activities

import cn.pedant.SweetAlert.SweetAlertDialog

/**
 * Closes the dialog when tapped; it deletes nothing.
 * Cancel handler for the delete dialog: it only closes the dialog, through cancel, while the confirm
 * path dismisses it.
 */
class DeleteCancelListener : SweetAlertDialog.OnSweetClickListener {
    /**
     * A null dialog is ignored, so the tap then does nothing.
     */
    override fun onClick(sDialog: SweetAlertDialog?) {
        if (sDialog != null) {
            sDialog.cancel()
        }
    }
}
