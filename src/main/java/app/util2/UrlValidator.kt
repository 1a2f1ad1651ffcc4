/*
 * Classifies links by plain substring tests, one per platform, without parsing the URL. contains
 * is case-sensitive here, and a match anywhere in the string counts, including inside a query.
 * isValidateLinkForAllPlatforms combines sixteen of the tests and accepts a link if any one of
 * them matches.
 */
package app.util2

class UrlValidator {
    companion object {
        fun isValidateChingariUrl(videoLink: String): Boolean {
            return videoLink.contains("chingari.io")
        }

        fun isValidateDailyMotionUrl(videoLink: String): Boolean {
            return videoLink.contains("dailymotion.com")
        }

        fun isValidateFbUrl(videoLink: String): Boolean {
            // Accepts either the full domain or the fb.watch short form.
            return videoLink.contains("facebook.com") || videoLink.contains("fb.watch")
        }

        fun isValidateIMDbUrl(videoLink: String): Boolean {
            // Only video paths match; a plain imdb.com title link fails.
            return videoLink.contains("imdb.com/video")
        }

        fun isValidateInstagramUrl(videoLink: String): Boolean {
            return videoLink.contains("instagram.com")
        }

        fun isValidateJoshUrl(videoLink: String): Boolean {
            return videoLink.contains("myjosh.in")
        }

        fun isValidateLikeeUrl(videoLink: String): Boolean {
            return videoLink.contains("likee.video")
        }

        fun isValidateLinkForAllPlatforms(videoLink: String): Boolean {
            return if (!isValidateFbUrl(videoLink)
                && !isValidateSnackUrl(videoLink)
                && !isValidateTikTokUrl(videoLink)
                && !isValidateInstagramUrl(videoLink)
                && !isValidateVimeoUrl(videoLink)
                && !isValidateTwitterUrl(videoLink)
                && !isValidateDailyMotionUrl(videoLink)
                && !isValidateLikeeUrl(videoLink)
                && !isValidateChingariUrl(videoLink)
                && !isValidateJoshUrl(videoLink)
                && !isValidateRoposoUrl(videoLink)
                && !isValidateShareChatUrl(videoLink)
                && !isValidateMitronUrl(videoLink)
                && !isValidateMojUrl(videoLink)
                && !isValidateMxTakaTakUrl(videoLink)
                && !isValidateIMDbUrl(videoLink)
            ) false else true
        }

        fun isValidateMitronUrl(videoLink: String): Boolean {
            // Any link containing "mitron" passes, wherever it appears.
            return videoLink.contains("mitron") || videoLink.contains("mitron.in")
        }

        fun isValidateMojUrl(videoLink: String): Boolean {
            return videoLink.contains("mojapp.in")
        }

        fun isValidateMxTakaTakUrl(videoLink: String): Boolean {
            return videoLink.contains("mxtakatak.com")
        }

        fun isValidateRoposoUrl(videoLink: String): Boolean {
            return videoLink.contains("roposo.com")
        }

        fun isValidateShareChatUrl(videoLink: String): Boolean {
            return videoLink.contains("sharechat.com")
        }

        fun isValidateSnackUrl(videoLink: String): Boolean {
            return videoLink.contains("//sck.io/p/")
        }

        fun isValidateTikTokUrl(videoLink: String): Boolean {
            // Requires a slash after the host, so "tiktok.com" alone fails.
            return videoLink.contains("tiktok.com/")
        }

        fun isValidateTwitterUrl(videoLink: String): Boolean {
            return videoLink.contains("twitter.com")
        }

        fun isValidateVimeoUrl(videoLink: String): Boolean {
            return videoLink.contains("vimeo.com")
        }
    }
}
