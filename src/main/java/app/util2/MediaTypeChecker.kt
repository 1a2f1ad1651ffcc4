/*
 * Classifies a file name by its extension suffix. Matching is case-sensitive, so "clip.MP4" counts
 * as neither an image nor a video.
 */
package app.util2

object MediaTypeChecker {

    fun isImage(file: String): Boolean {
        return file.endsWith(".jpg") || file.endsWith(".jpeg") || file.endsWith(".gif")
    }

    fun isVideo(file: String): Boolean {
        return file.endsWith(".mp4") || file.endsWith(".avi") || file.endsWith(".mkv")
    }
    /**
     * Accepts exactly the union of the isImage and isVideo suffixes.
     */
    fun isAll(file: String): Boolean {
        return file.endsWith(".jpg") || file.endsWith(".avi") || file.endsWith(".mkv")|| file.endsWith(".mp4")|| file.endsWith(".jpeg")|| file.endsWith(".gif")
    }


}
