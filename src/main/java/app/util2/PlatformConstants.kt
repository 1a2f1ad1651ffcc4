/*
 * Holds the shared-preference names, the platform identifier strings and a helper that extracts
 * URLs from text. The preference constants are read by LanguageHelper.setDefaultLanguage.
 * pullLinks compiles its pattern on every call and returns each match in the order it appears.
 */
package app.util2

import java.util.regex.Pattern

class PlatformConstants {
    companion object {
        /**
         * This is the preferences file name; the key below stores the chosen language code.
         */
        const val MY_PREFS = "MY_PREFS"
        const val MY_PREFS_APP_LANGUAGE = "MY_PREFS_APP_LANGUAGE"
        const val PLATFORM_KEY = "PLATFORM_KEY"
        val PLATFORM_PRIVATE_DAILYMOTION = "PLATFORM_PRIVATE_DAILYMOTION"
        val PLATFORM_PRIVATE_VIMEO = "PLATFORM_PRIVATE_VIMEO"
        val PLATFORM_INSTA_STORY = "PLATFORM_INSTA_STORY"
        val PLATFORM_PRIVATE_INSTA = "PLATFORM_PRIVATE_INSTA"
        val PLATFORM_PRIVATE_FB = "PLATFORM_PRIVATE_FB"
        val PLATFORM_PRIVATE_WHATSAPP = "PLATFORM_PRIVATE_WHATSAPP"
        val PLATFORM_CHINGARI = "CHINGARI"
        val PLATFORM_DAILY_MOTION = "DAILY_MOTION"
        val PLATFORM_FACEBOOK = "FACEBOOK"
        val PLATFORM_INSTAGRAM = "INSTAGRAM"
        val PLATFORM_JOSH = "JOSH"
        val PLATFORM_LIKEE = "LIKEE"
        val PLATFORM_MITRON = "MITRON"
        val PLATFORM_MOJ = "MOJ"
        val PLATFORM_ROPOSO = "ROPOSO"
        val PLATFORM_SHARE_CHAT = "SHARE_CHAT"
        val PLATFORM_SNACK = "SNACK"
        val PLATFORM_TAKTAK = "TAKTAK"
        val PLATFORM_TIKTOK = "TIKTOK"
        val PLATFORM_TWITTER = "TWITTER"
        val PLATFORM_VIMEO = "VIMEO"
        val PLATFORM_IMDB = "IMDB"
        val PLATFORM_WHATSAPP="WHATSAPP"
        val PLATFORM_WHATSAPP_BUSINESS="WHATSAPP_BUSINESS"



        fun pullLinks(text: String?): ArrayList<String> {
            val links = ArrayList<String>()
            val regex = "\\(?\\b(https?://|www[.]|ftp://)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]"
            val p = Pattern.compile(regex)
            val m = p.matcher(text)
            while (m.find()) {
                var urlStr = m.group()
                if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                    urlStr = urlStr.substring(1, urlStr.length - 1)
                }
                links.add(urlStr)
            }
            return links
        }
    }

}
