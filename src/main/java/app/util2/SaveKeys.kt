/*
 * Holds four key strings for saving and saved photos and videos, plus two process-wide mode
 * integers starting at zero.
 */
package app.util2

class SaveKeys {
    companion object {
        val SAVING_PHOTO_KEYING: String = "SAVING_PHOTO_KEYING"
        val SAVING_VIDEO_KEYING: String = "SAVEING_VIDEO_KEYING"
        val SAVED_PHOTO_KEYING: String = "SAVED_PHOTO_KEYING"
        val SAVED_VIDEO_KEYING: String = "SAVED_VIDEO_KEYING"
        var WHICH_MODE_SAVE = 0
        var WHICH_MODE_SAVED = 0
    }
}
