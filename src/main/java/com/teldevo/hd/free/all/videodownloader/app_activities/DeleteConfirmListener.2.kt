package com.teldevo.hd.free.all.videodownloader.app_activities

import d.a.a.e_2

/**
 * Cancel handler for the delete dialog: it only closes the dialog, passing true, while the confirm
 * path passes false.
 */
class DeleteConfirmListener : e_2.c_2{
    override fun onClick(sDialog: e_2?) {
        if (sDialog != null) {
            sDialog.c(true)
        }
    }
}
