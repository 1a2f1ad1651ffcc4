/*
 * Builds the two platform grids as fresh lists, one entry per platform. Each entry pairs an icon
 * resource, a label and a PlatformConstants tag. A new list is created on every call, so callers
 * may change their copy without affecting later calls. The sixteen download platforms in the
 * public list are the same platforms that UrlValidator.isValidateLinkForAllPlatforms tests,
 * although in a different order.
 */
package app.util2

import android.content.Context

import com.teldevo.hd.free.all.videodownloader.R

import app.model.CategoryItem

import java.util.ArrayList

class PlatformCatalog {
    companion object {
        /**
         * The private list has six entries, in the order they are added; callers see that same
         * order. mContext is not read here.
         */
        fun fillPrivatePlatforms(mContext: Context): ArrayList<CategoryItem> {
            // Each call returns a new list, so adding to or removing from it does not change what
            // later calls return.
            val mList: ArrayList<CategoryItem> = ArrayList<CategoryItem>()
            mList.add(
                CategoryItem(
                    R.drawable.ic_facebook_icon, "Facebook", PlatformConstants.PLATFORM_PRIVATE_FB
                )
            )
            mList.add(
                CategoryItem(
                    R.drawable.ic_instagram_icon,
                    "Instagram",
                    PlatformConstants.PLATFORM_PRIVATE_INSTA
                )
            )
            mList.add(
                CategoryItem(
                    R.drawable.ic_dailymotion_icon,
                    "Daily Motion",
                    PlatformConstants.PLATFORM_PRIVATE_DAILYMOTION
                )
            )
            mList.add(
                CategoryItem(
                    R.drawable.vimeo_icon,
                    "Vimeo",
                    PlatformConstants.PLATFORM_PRIVATE_VIMEO
                )
            )
            // This entry pairs the IGTV label with PLATFORM_INSTA_STORY rather than a
            // PLATFORM_PRIVATE_ constant, so callers matching on the tag see the story constant.
            mList.add(
                CategoryItem(
                    R.drawable.ic_igtv_icon,
                    "IGTV",
                    PlatformConstants.PLATFORM_INSTA_STORY
                )
            )
            // The label holds a line break between its two words, like the other labels written
            // with \n.
            mList.add(
                CategoryItem(
                    R.drawable.ic_cleaner_icon,
                    "WhatsApp\nCleaner",
                    PlatformConstants.PLATFORM_PRIVATE_WHATSAPP
                )
            )
            return mList
        }

        /**
         * The public list has the sixteen download platforms in insertion order, so an index into
         * it lines up with this sequence, then WhatsApp and WhatsApp Business. mContext is not
         * read here.
         */
        fun fillPublicPlatforms(mContext: Context): ArrayList<CategoryItem> {
            // Each call returns a new list with eighteen entries.
            val mList: ArrayList<CategoryItem> = ArrayList<CategoryItem>()
            mList.add(
                CategoryItem(
                    R.drawable.ic_facebook_icon, "Facebook", PlatformConstants.PLATFORM_FACEBOOK
                )
            )
            mList.add(
                CategoryItem(
                    R.drawable.ic_instagram_icon,
                    "Instagram",
                    PlatformConstants.PLATFORM_INSTAGRAM
                )
            )
            // A link for this entry is recognised by UrlValidator.isValidateSnackUrl, which needs
            // the "//sck.io/p/" path.
            mList.add(
                CategoryItem(
                    R.drawable.ic_snack_icon,
                    "Snack\nVideo",
                    PlatformConstants.PLATFORM_SNACK
                )
            )
            mList.add(
                CategoryItem(
                    R.drawable.ic_twitter_icon,
                    "Twitter",
                    PlatformConstants.PLATFORM_TWITTER
                )
            )
            mList.add(
                CategoryItem(
                    R.drawable.ic_likee_icon,
                    "Likee",
                    PlatformConstants.PLATFORM_LIKEE
                )
            )
            mList.add(
                CategoryItem(
                    R.drawable.ic_sharechat_icon,
                    "Sharechat",
                    PlatformConstants.PLATFORM_SHARE_CHAT
                )
            )
            mList.add(
                CategoryItem(
                    R.drawable.ic_roposo_icon,
                    "Roposo",
                    PlatformConstants.PLATFORM_ROPOSO
                )
            )
            mList.add(
                CategoryItem(
                    R.drawable.ic_tiktok_icon,
                    "Tiktok",
                    PlatformConstants.PLATFORM_TIKTOK
                )
            )
            // The label here differs from the private list's "Daily Motion"; it is split with a
            // line break instead of a space.
            mList.add(
                CategoryItem(
                    R.drawable.ic_dailymotion_icon,
                    "Daily\nmotion",
                    PlatformConstants.PLATFORM_DAILY_MOTION
                )
            )
            mList.add(
                CategoryItem(
                    R.drawable.vimeo_icon,
                    "Vimeo",
                    PlatformConstants.PLATFORM_VIMEO
                )
            )
            mList.add(
                CategoryItem(
                    R.drawable.ic_mxtakatak_icon,
                    "Mx Takatak",
                    PlatformConstants.PLATFORM_TAKTAK
                )
            )
            mList.add(
                CategoryItem(
                    R.drawable.ic_josh_icon,
                    "Josh",
                    PlatformConstants.PLATFORM_JOSH
                )
            )
            mList.add(
                CategoryItem(
                    R.drawable.ic_moj_icon,
                    "Moj",
                    PlatformConstants.PLATFORM_MOJ
                )
            )
            mList.add(
                CategoryItem(
                    R.drawable.ic_chingari_icon,
                    "Chingari",
                    PlatformConstants.PLATFORM_CHINGARI
                )
            )
            mList.add(
                CategoryItem(
                    R.drawable.ic_mitron_icon,
                    "Mitron",
                    PlatformConstants.PLATFORM_MITRON
                )
            )
            mList.add(
                CategoryItem(
                    R.drawable.ic_imdb_icon,
                    "IMDb",
                    PlatformConstants.PLATFORM_IMDB
                )
            )
            // These last two entries have no matching test in
            // UrlValidator.isValidateLinkForAllPlatforms.
            mList.add(
                CategoryItem(
                    R.drawable.ic_whatsapp_icon,
                    "WhatsApp",
                    PlatformConstants.PLATFORM_WHATSAPP
                )
            )
            mList.add(
                CategoryItem(
                    R.drawable.ic_whatsapp_business_icon,
                    "WhatsApp\nBusiness",
                    PlatformConstants.PLATFORM_WHATSAPP_BUSINESS
                )
            )
            return mList
        }
    }
}
