package app.clipboard

import android.content.DialogInterface
import android.content.Intent

import com.teldevo.hd.free.all.videodownloader.app_activities.AppInstagramLoginActivity

/**
 * Positive button of the login prompt. It opens the login activity through the fragment, using the
 * fragment's stored context, then closes the dialog.
 */
class OpenInstagramLoginListener(private val fragment: HomeFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

        val intent = Intent(fragment.mContext, AppInstagramLoginActivity::class.java)
        fragment.startActivity(intent)
        dialog?.dismiss()

    }
}
