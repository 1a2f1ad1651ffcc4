/*
 * Supplies the fixed set of selectable app languages and applies the stored choice to a context.
 * getAvailableLocales builds a fresh list of FlagItem entries, each holding an ISO 639 language
 * code, a drawable and an English display name. setDefaultLanguage reads the code saved under
 * PlatformConstants.MY_PREFS_APP_LANGUAGE. It makes that code both the process-wide default locale
 * and the locale of the context's resources. Callers such as SavedStatusesFragment run it before
 * inflating views, so that resource lookups use the chosen language.
 */
package app.util2

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import com.teldevo.hd.free.all.videodownloader.R
import app.model.FlagItem
import java.util.Locale

class LanguageHelper {
    companion object{
        /**
         * Builds a new list on every call, so a caller can sort or filter its copy without
         * affecting other callers.
         */
        fun getAvailableLocales():ArrayList<FlagItem>{

            val flags= ArrayList<FlagItem>()

            // English is added first, so it sits at index 0 and matches the "en" fallback that
            // setDefaultLanguage uses when nothing is stored.
            flags.add(
                FlagItem(
                    "en",
                    R.drawable.us,
                    "English"
                )
            )

            flags.add(
                FlagItem(
                    "ar",
                    R.drawable.us,
                    "Arabic"
                )
            )
            flags.add(
                FlagItem(
                    "bg",
                    R.drawable.us,
                    "Bulgarian"
                )
            )
            flags.add(
                FlagItem(
                    "ca",
                    R.drawable.us,
                    "Catalan"
                )
            )
            flags.add(
                FlagItem(
                    "cs",
                    R.drawable.us,
                    "Czech"
                )
            )
            // Entries appear in insertion order, which is not sorted by name: Croatian and Chinese
            // come after Czech. Any code that relies on positions sees this exact order.
            flags.add(
                FlagItem(
                    "hr",
                    R.drawable.us,
                    "Croatian"
                )
            )
            // Chinese is stored as the bare language code, with no region or script, so Locale
            // receives only "zh".
            flags.add(
                FlagItem(
                    "zh",
                    R.drawable.us,
                    "Chinese"
                )
            )
            flags.add(
                FlagItem(
                    "da",
                    R.drawable.us,
                    "Danish"
                )
            )
            flags.add(
                FlagItem(
                    "nl",
                    R.drawable.us,
                    "Dutch"
                )
            )
            flags.add(
                FlagItem(
                    "fi",
                    R.drawable.us,
                    "Finnish"
                )
            )
            flags.add(
                FlagItem(
                    "fr",
                    R.drawable.us,
                    "French"
                )
            )
            flags.add(
                FlagItem(
                    "de",
                    R.drawable.us,
                    "German"
                )
            )
            flags.add(
                FlagItem(
                    "el",
                    R.drawable.us,
                    "Greek"
                )
            )
            // Every entry so far and after uses the same R.drawable.us image, so only the code and
            // name tell the entries apart.
            flags.add(
                FlagItem(
                    "he",
                    R.drawable.us,
                    "Hebrew"
                )
            )
            flags.add(
                FlagItem(
                    "hi",
                    R.drawable.us,
                    "Hindi"
                )
            )
            flags.add(
                FlagItem(
                    "hu",
                    R.drawable.us,
                    "Hungarian"
                )
            )
            flags.add(
                FlagItem(
                    "id",
                    R.drawable.us,
                    "Indonesian"
                )
            )
            flags.add(
                FlagItem(
                    "it",
                    R.drawable.us,
                    "Italian"
                )
            )
            flags.add(
                FlagItem(
                    "ja",
                    R.drawable.us,
                    "Japanese"
                )
            )
            flags.add(
                FlagItem(
                    "ko",
                    R.drawable.us,
                    "Korean"
                )
            )
            flags.add(
                FlagItem(
                    "lt",
                    R.drawable.us,
                    "Lithuanian"
                )
            )
            flags.add(
                FlagItem(
                    "lv",
                    R.drawable.us,
                    "Latvian"
                )
            )
            // Norwegian is given as the two-letter language code "no", like every other entry in
            // this list.
            flags.add(
                FlagItem(
                    "no",
                    R.drawable.us,
                    "Norwegian"
                )
            )
            flags.add(
                FlagItem(
                    "pl",
                    R.drawable.us,
                    "Polish"
                )
            )
            flags.add(
                FlagItem(
                    "pt",
                    R.drawable.us,
                    "Portuguese"
                )
            )
            flags.add(
                FlagItem(
                    "ro",
                    R.drawable.us,
                    "Romanian"
                )
            )
            flags.add(
                FlagItem(
                    "ru",
                    R.drawable.us,
                    "Russian"
                )
            )
            flags.add(
                FlagItem(
                    "es",
                    R.drawable.us,
                    "Spanish"
                )
            )
            flags.add(
                FlagItem(
                    "sk",
                    R.drawable.us,
                    "Slovak"
                )
            )
            flags.add(
                FlagItem(
                    "sl",
                    R.drawable.us,
                    "Slovenian"
                )
            )
            flags.add(
                FlagItem(
                    "sr",
                    R.drawable.us,
                    "Serbian"
                )
            )
            flags.add(
                FlagItem(
                    "sv",
                    R.drawable.us,
                    "Swedish"
                )
            )
            flags.add(
                FlagItem(
                    "th",
                    R.drawable.us,
                    "Thai"
                )
            )
            flags.add(
                FlagItem(
                    "tl",
                    R.drawable.us,
                    "Tagalog"
                )
            )
            flags.add(
                FlagItem(
                    "tr",
                    R.drawable.us,
                    "Turkish"
                )
            )
            // Ukrainian is the last entry, giving 36 languages in total.
            flags.add(
                FlagItem(
                    "uk",
                    R.drawable.us,
                    "Ukrainian"
                )
            )

            // The caller gets a mutable ArrayList, so it can add or remove entries in its own
            // copy.
            return flags

        }

        /**
         * Mutates global state: both the JVM default locale and the configuration of the resources
         * of the given context change. Call it before any views are inflated from that context.
         */
        fun setDefaultLanguage(mContext: Context) {
            val sp: SharedPreferences =mContext.getSharedPreferences(
                PlatformConstants.MY_PREFS,
                Context.MODE_PRIVATE
            )

            // The key is absent until a language has been saved, and then the result is "en".
            val language = sp.getString(PlatformConstants.MY_PREFS_APP_LANGUAGE, "en")

            // For example, a stored "fr" makes Locale("fr"), so later Locale-dependent formatting
            // and French resources both use French.
            val locale = Locale(language)
            Locale.setDefault(locale)
            // Only the locale field is set on this fresh Configuration before it is handed to the
            // resources along with the current display metrics.
            val config = Configuration()
            config.locale = locale
            mContext.resources.updateConfiguration(
                config,
                mContext.resources.displayMetrics
            )
        }

    }

}
