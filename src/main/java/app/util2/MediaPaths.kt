/*
 * Resolves the on-disk folders where a messaging app and its Business variant keep images, video,
 * audio, GIFs, documents, stickers, voice notes, profile photos and databases. The fixed string
 * paths give the legacy layout directly under the external storage root. The Directory functions
 * instead probe the newer Android/media/<package> location on every call and fall back to the
 * legacy folder when that probe fails. Everything sits in the companion object, so callers go
 * through the class name with no instance or setup call, and the only mutable shared state is the
 * log tag.
 */
package app.util2

import android.os.Environment
import android.util.Log
import java.io.File

/**
 * Holds no instance state; the companion object is the whole API, so constructing a MediaPaths
 * gives nothing extra.
 */
class MediaPaths {


    /**
     * Its vals are initialized once, when the companion is first accessed, so they capture the
     * external storage root at that moment; the functions below read the root again on every call
     * instead.
     */
    companion object {

            /**
             * Declared var, so reassigning it changes the tag of every later log line from both
             * the standard and the Business functions.
             */
            var TAG = "PathLogs:"

            /**
             * Nine string labels, matching in count the nine folder kinds below; no code in this
             * class maps a label to a path.
             */
            const val IMAGE = "image"
            const val VIDEO = "video"
            const val AUDIO = "audio"
            const val GIF   = "gif"
            const val DOCUMENT = "document"
            const val STICKER  = "sticker"
            const val DATABASE = "database"
            const val PROFILE  = "profile"
            const val VOICE    = "voice"


            /**
             * Legacy-layout path built from the storage root, the app's top folder, Media and the
             * category folder, with no existence check. For a root of /storage/emulated/0 it
             * becomes /storage/emulated/0/<app folder>/Media/<category folder>. These strings use
             * literal slashes rather than File.separator.
             */
            val imagesPath : String = Environment.getExternalStorageDirectory().toString()+"/WhatsApp/Media/WhatsApp Images"
            val videosPath : String = Environment.getExternalStorageDirectory().toString()+"/WhatsApp/Media/WhatsApp Video"
            val audiosPath : String = Environment.getExternalStorageDirectory().toString()+"/WhatsApp/Media/WhatsApp Audio"
            val gifsPath   : String = Environment.getExternalStorageDirectory().toString()+"/WhatsApp/Media/WhatsApp Animated Gifs"
            val documentsPath: String = Environment.getExternalStorageDirectory().toString()+"/WhatsApp/Media/WhatsApp Documents"
            val stickersPath: String = Environment.getExternalStorageDirectory().toString()+"/WhatsApp/Media/WhatsApp Stickers"
            /**
             * The database path has no Media segment, which matches the legacy fallback that
             * databaseDirectory() returns.
             */
            val databasePath: String = Environment.getExternalStorageDirectory().toString()+"/WhatsApp/Databases"
            val voicePath : String = Environment.getExternalStorageDirectory().toString()+"/WhatsApp/Media/WhatsApp Voice Notes"
            val profilePhotosPath: String = Environment.getExternalStorageDirectory().toString()+"/WhatsApp/Media/WhatsApp Profile Photos"

            /**
             * Same pattern rooted at the Business app's own top folder, with every category folder
             * name carrying the Business prefix.
             */
            val imagesPathBusiness : String = Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/Media/WhatsApp Business Images"
            val videosPathBusiness : String = Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/Media/WhatsApp Business Video"
            val audiosPathBusiness : String = Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/Media/WhatsApp Business Audio"
            val gifsPathBusiness   : String = Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/Media/WhatsApp Business Animated Gifs"
            val documentsPathBusiness: String = Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/Media/WhatsApp Business Documents"
            val stickersPathBusiness: String = Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/Media/WhatsApp Business Stickers"
            /**
             * Its last segment is a Business-prefixed Databases folder, while
             * databaseDirectoryBusiness() probes and falls back to a plain Databases folder, so
             * the val and the function point to different paths.
             */
            val databasePathBusiness: String = Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/WhatsApp Business Databases"
            val voicePathBusiness    : String = Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/Media/WhatsApp Business Voice Notes"
            val profilePhotosPathBusiness: String = Environment.getExternalStorageDirectory().toString()+"/WhatsApp Business/Media/WhatsApp Business Profile Photos"


            /**
             * Builds the scoped candidate under Android/media/ plus the package folder and returns
             * it only when File.isDirectory() is true. That check is false for a missing path, a
             * plain file, or a path the process cannot inspect, and each of those cases drops to
             * the legacy path. The legacy File is returned without being checked, so it may not
             * exist and callers must test it before listing it.
             */
            fun imagesDirectory(): File {
                // Each call makes a fresh File and queries the filesystem, so the result can
                // change between calls if the scoped folder appears, disappears or becomes
                // unreadable.
                if(File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Images").isDirectory){
                    Log.d(TAG, "getImagesPath: Is Dir")
                    // The path string is built a second time instead of reusing the probed File,
                    // so both expressions must stay identical or the folder that was checked and
                    // the folder returned will differ.
                    return File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Images")
                }else{
                    Log.d(TAG, "getImagesPath: Is Not Dir")
                    // Legacy candidate: the same segments without the Android/media/<package>/
                    // prefix, directly under the storage root.
                    return File(Environment.getExternalStorageDirectory().toString() + File.separator  + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Images")
                }

            }

            /**
             * Same two-step probe as imagesDirectory(), for the video folder; only the last path
             * segment differs.
             */
            fun videosDirectory(): File {


                if(File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Video").isDirectory){
                    Log.d(TAG, "getVideosPath: Is Dir")
                    return File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Video")
                }else{
                    Log.d(TAG, "getVideosPath: Is Not Dir")
                    // The fallback is returned even if it is missing, the same as in every other
                    // function here.
                    return File(Environment.getExternalStorageDirectory().toString() + File.separator  + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Video")
                }

            }

            /**
             * It follows the same scoped-then-legacy order as imagesDirectory().
             */
            fun audiosDirectory(): File {


                if(File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Audio").isDirectory){
                    // Log filters must match this tag text exactly as written, for both the
                    // standard and the Business audio lookups.
                    Log.d(TAG, "getAuidosPath: Is Dir")
                    return File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Audio")
                }else{
                    Log.d(TAG, "getAuidosPath: Is Not Dir")
                    return File(Environment.getExternalStorageDirectory().toString() + File.separator  + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Audio")
                }

            }

            /**
             * Probes the scoped Animated Gifs folder first, then returns the legacy folder without
             * checking it.
             */
            fun gifsDirectory(): File {

                if(File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Animated Gifs").isDirectory){
                    Log.d(TAG, "getGifsPath: Is Dir")
                    return File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Animated Gifs")
                }else{
                    Log.d(TAG, "getGifsPath: Is Not Dir")
                    return File(Environment.getExternalStorageDirectory().toString() + File.separator  + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Animated Gifs")
                }

            }

            /**
             * Same scoped-then-legacy probe as the other functions, for the documents folder.
             */
            fun documentsDirectory(): File {

                if(File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Documents").isDirectory){
                    Log.d(TAG, "getDocumentsPath: Is Dir")
                    return File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Documents")
                }else{
                    Log.d(TAG, "getDocumentsPath: Is Not Dir")
                    return File(Environment.getExternalStorageDirectory().toString() + File.separator  + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Documents")
                }

            }

            /**
             * Same scoped-then-legacy probe, for the stickers folder.
             */
            fun stickersDirectory(): File {

                if(File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Stickers").isDirectory){
                    Log.d(TAG, "getStickersPath: Is Dir")
                    return File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Stickers")
                }else{
                    Log.d(TAG, "getStickersPath: Is Not Dir")
                    return File(Environment.getExternalStorageDirectory().toString() + File.separator  + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Stickers")
                }

            }

            /**
             * Same scoped-then-legacy probe, for the voice notes folder.
             */
            fun voiceDirectory(): File {

                if(File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Voice Notes").isDirectory){
                    Log.d(TAG, "getVoicePath: Is Dir")
                    return File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Voice Notes")
                }else{
                    Log.d(TAG, "getVoicePath: Is Not Dir")
                    return File(Environment.getExternalStorageDirectory().toString() + File.separator  + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Voice Notes")
                }

            }

            /**
             * The only standard lookup without a Media segment: the scoped candidate is
             * <root>/Android/media/<package>/<app folder>/Databases and the legacy one is
             * <root>/<app folder>/Databases.
             */
            fun databaseDirectory(): File {

                if(File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Databases").isDirectory){
                    Log.d(TAG, "getDatabasePath: Is Dir")
                    return File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Databases")
                }else{
                    Log.d(TAG, "getDatabasePath: Is Not Dir")
                    return File(Environment.getExternalStorageDirectory().toString() + File.separator  + "WhatsApp" + File.separator + "Databases")
                }

            }

            /**
             * Same scoped-then-legacy probe, for the profile photos folder.
             */
            fun profilePhotosDirectory(): File {

                if(File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Profile Photos").isDirectory){
                    Log.d(TAG, "getProfilePhotosPath: Is Dir")
                    return File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp/" + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Profile Photos")
                }else{
                    Log.d(TAG, "getProfilePhotosPath: Is Not Dir")
                    return File(Environment.getExternalStorageDirectory().toString() + File.separator  + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Profile Photos")
                }

            }



        //business
        fun imagesDirectoryBusiness(): File {
            // Business lookups use the Business app's own Android/media/com.whatsapp.w4b/ prefix,
            // with "WhatsApp Business" as the next segment. Only the folder names differ
            // from the standard variant.
            if(File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Images").isDirectory){
                // The log text is the same as in the standard variant, so the log line alone
                // cannot show which variant was resolved.
                Log.d(TAG, "getImagesPath: Is Dir")
                return File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Images")
            }else{
                Log.d(TAG, "getImagesPath: Is Not Dir")
                // The legacy fallback sits in the Business top folder directly under the storage
                // root and, like the standard one, is returned unchecked.
                return File(Environment.getExternalStorageDirectory().toString() + File.separator  + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Images")
            }            }

            /**
             * Business video lookup. It differs from videosDirectory() only in the package folder,
             * the top folder and the Business-prefixed folder name.
             */
            fun videosDirectoryBusiness(): File {


                if(File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Video").isDirectory){
                    Log.d(TAG, "getVideosPath: Is Dir")
                    return File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Video")
                }else{
                    Log.d(TAG, "getVideosPath: Is Not Dir")
                    // If the scoped Business folder is absent or unreadable, this legacy path is
                    // returned whether or not it exists.
                    return File(Environment.getExternalStorageDirectory().toString() + File.separator  + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Video")
                }
            }

            /**
             * It returns the Business audio folder by the same scoped-then-legacy order as
             * audiosDirectory().
             */
            fun audiosDirectoryBusiness(): File {


                if(File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Audio").isDirectory){
                    Log.d(TAG, "getAuidosPath: Is Dir")
                    return File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Audio")
                }else{
                    Log.d(TAG, "getAuidosPath: Is Not Dir")
                    return File(Environment.getExternalStorageDirectory().toString() + File.separator  + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Audio")
                }

            }

            /**
             * Business GIF lookup. The scoped candidate is probed with isDirectory(), and the
             * legacy one is returned otherwise.
             */
            fun gifsDirectoryBusiness(): File {

                if(File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Animated Gifs").isDirectory){
                    Log.d(TAG, "getGifsPath: Is Dir")
                    return File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Animated Gifs")
                }else{
                    Log.d(TAG, "getGifsPath: Is Not Dir")
                    return File(Environment.getExternalStorageDirectory().toString() + File.separator  + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Animated Gifs")
                }
            }

            /**
             * Business documents lookup with the same scoped-then-legacy order.
             */
            fun documentsDirectoryBusiness(): File {

                if(File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Documents").isDirectory){
                    Log.d(TAG, "getDocumentsPath: Is Dir")
                    return File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Documents")
                }else{
                    Log.d(TAG, "getDocumentsPath: Is Not Dir")
                    return File(Environment.getExternalStorageDirectory().toString() + File.separator  + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Documents")
                }
            }

            /**
             * Business stickers lookup with the same scoped-then-legacy order.
             */
            fun stickersDirectoryBusiness(): File {

                if(File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Stickers").isDirectory){
                    Log.d(TAG, "getStickersPath: Is Dir")
                    return File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Stickers")
                }else{
                    Log.d(TAG, "getStickersPath: Is Not Dir")
                    return File(Environment.getExternalStorageDirectory().toString() + File.separator  + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Stickers")
                }
            }

            /**
             * Business voice notes lookup with the same scoped-then-legacy order.
             */
            fun voiceDirectoryBusiness(): File {

                if(File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Voice Notes").isDirectory){
                    Log.d(TAG, "getVoicePath: Is Dir")
                    return File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Voice Notes")
                }else{
                    Log.d(TAG, "getVoicePath: Is Not Dir")
                    return File(Environment.getExternalStorageDirectory().toString() + File.separator  + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Voice Notes")
                }
            }

            /**
             * Unlike the Business media lookups, both candidates end in a plain Databases folder
             * with no Media segment. This is the folder the function returns, which is not the
             * path held in databasePathBusiness.
             */
            fun databaseDirectoryBusiness(): File {

                if(File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Databases").isDirectory){
                    Log.d(TAG, "getDatabasePath: Is Dir")
                    return File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Databases")
                }else{
                    Log.d(TAG, "getDatabasePath: Is Not Dir")
                    // The fallback is <root>/<Business top folder>/Databases, again returned
                    // without a check.
                    return File(Environment.getExternalStorageDirectory().toString() + File.separator  + "WhatsApp Business" + File.separator + "Databases")
                }
            }

            /**
             * Business profile photos lookup, the last of the nine Business functions, with the
             * same scoped-then-legacy order.
             */
            fun profilePhotosDirectoryBusiness(): File {

                if(File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Profile Photos").isDirectory){
                    Log.d(TAG, "getProfilePhotosPath: Is Dir")
                    return File(Environment.getExternalStorageDirectory().toString()+File.separator+"Android/media/com.whatsapp.w4b/" + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Profile Photos")
                }else{
                    Log.d(TAG, "getProfilePhotosPath: Is Not Dir")
                    // As with every other function here, a missing legacy folder still comes back
                    // as a File, and callers must handle the case where it does not exist.
                    return File(Environment.getExternalStorageDirectory().toString() + File.separator  + "WhatsApp Business" + File.separator + "Media" + File.separator + "WhatsApp Business Profile Photos")
                }
            }
    }


}
