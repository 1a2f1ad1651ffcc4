package app.video.dialogs

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import com.teldevo.hd.free.all.videodownloader.R

/**
 * The disclaimer the Likee page shows while pref "Prefs"/"show" is true; ticking "do not show
 * again" before OK sets it to false.
 */
class DisclaimerDialog(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_disclaimer)
        findViewById<Button>(R.id.bOK).setOnClickListener {
            // The preference changes only when the box is ticked. OK alone leaves "show" as it
            // was.
            if (findViewById<CheckBox>(R.id.checkBox).isChecked) {
                context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit()
                    .putBoolean("show", false).apply()
            }
            dismiss()
        }
    }
}
