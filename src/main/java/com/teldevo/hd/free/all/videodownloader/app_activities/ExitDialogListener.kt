package com.teldevo.hd.free.all.videodownloader.app_activities

import d.a.a.e_2

/**
 * Cancel handler for the exit dialog; a null dialog is ignored.
 */
class ExitDialogListener : e_2.c_2 {
    override fun onClick(dialog: e_2?) {
        dialog?.c(true)

    }
}
