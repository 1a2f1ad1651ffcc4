/*
 * A dialog button listener that only cancels the dialog that was clicked.
 */
package com.teldevo.hd.free.all.videodownloader.app_activities

import cn.pedant.SweetAlert.SweetAlertDialog

class CancelClickListener : SweetAlertDialog.OnSweetClickListener {
    override fun onClick(sDialog: SweetAlertDialog?) {
        sDialog?.cancel()
    }
}
