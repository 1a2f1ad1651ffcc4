/*
 * Closes whichever dialog it is attached to, on any button.
 */
package app.clipboard

import android.content.DialogInterface

class DismissDialogListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
