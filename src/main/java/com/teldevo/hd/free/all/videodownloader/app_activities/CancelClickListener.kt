package com.teldevo.hd.free.all.videodownloader.app_activities

import d.a.a.e_2

/**
 * Closes the confirmation dialog when cancel is pressed.
 */
class CancelClickListener : e_2.c_2 {
    override fun onClick(sDialog: e_2?) {
        // A null dialog is ignored.
        sDialog?.c(true)
    }
}
