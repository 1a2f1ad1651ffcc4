package app.util2

import android.content.Context
import android.graphics.Typeface

/**
 * Replaces one of Typeface's static default fonts (e.g. "DEFAULT", "MONOSPACE") with a font file
 * from assets, so every view using that default shows the app font.
 */
class FontReplacer {
    companion object {
        fun setAppDefaultFont(context: Context, staticTypefaceFieldName: String, fontAssetName: String) {
            // createFromAsset throws when the asset is missing, and that error is not caught here.
            val regular = Typeface.createFromAsset(context.assets, fontAssetName)
            replaceFont(staticTypefaceFieldName, regular)
        }

        private fun replaceFont(staticTypefaceFieldName: String, newTypeface: Typeface) {
            try {
                // getDeclaredField looks only at fields declared on Typeface itself. An unknown
                // name is logged and the default stays as it was.
                val staticField = Typeface::class.java.getDeclaredField(staticTypefaceFieldName)
                staticField.isAccessible = true
                // The receiver is null because the field is static.
                staticField.set(null, newTypeface)
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
    }
}
