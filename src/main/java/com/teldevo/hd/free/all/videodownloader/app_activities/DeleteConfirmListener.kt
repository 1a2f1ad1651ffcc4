package com.teldevo.hd.free.all.videodownloader.app_activities

import d.a.a.e_2

/**
 * Closes the dialog when tapped; it deletes nothing.
 */
class DeleteConfirmListener : e_2.c_2 {
    override fun onClick(sDialog: e_2?) {
        if (sDialog != null) {
            sDialog.c(true)
        }
    }
}
