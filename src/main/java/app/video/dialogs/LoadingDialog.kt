package app.video.dialogs

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.ProgressBar

/**
 * A plain progress dialog shown while the cleaners scan the WhatsApp folders; it cannot be
 * cancelled by the user and closes through dismissIt().
 */
class LoadingDialog(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside taps do nothing, so only dismissIt() closes it.
        setCancelable(false)
        setContentView(ProgressBar(context))
        // A transparent window, so only the spinner shows and not the dialog's panel.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    fun dismissIt() {
        dismiss()
    }
}
