/*
 * Builds the request URLs and the session cookie that callers pass to InstagramService. Hosts come
 * from system properties with public defaults, and fixed endpoints are built once as static
 * strings when the class loads. The paged builders add a max_id or after cursor only when one is
 * given, apart from the following list. The cookie and the following URL read values saved in
 * PreferencesHelper, so those values must be stored before any request.
 */
package app.feed.api;

import android.app.Activity;
import android.text.TextUtils;

import app.util2.AppUtils;
import app.util2.PreferencesHelper;

/**
 *
 * This class builds the urls and cookie used for api calls.
 */

public class InstagramUrls {
    /**
     * The endpoint fields below are built from this base, and static fields initialise in text
     * order, so it has to come first.
     */
    public static String APP_BASE_URL = System.getProperty("app.url.instagram-api", "https://i.instagram.com") + "/api/v1/";
    public static String APP_LOGINURL = System.getProperty("app.url.instagram", "https://www.instagram.com") + "/accounts/login/";
    public static String APP_USERAGENT = "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+";
    public static String APP_POSTDETAILLINK = System.getProperty("app.url.instagram", "https://www.instagram.com") + "/p/";
    public static String APP_USER_SEARCH = AppUtils.buildUrl(new StringBuilder(),APP_BASE_URL,"users/search");
    public static String APP_STORYUSERLIST = AppUtils.buildUrl(new StringBuilder(),APP_BASE_URL,"feed/reels_tray/");
    public static String APP_USER_STORIES = AppUtils.buildUrl(new StringBuilder(),APP_BASE_URL,"feed/reels_media/?reel_ids=");

    /**
     * A null after asks for the first 12 items. A non-null after is put into the variables JSON as
     * "after" to ask for the 12 items that come after that cursor.
     */
    public static String getAppTaggedMediaUrlForUser(String id, String after) {
        if (after == null)
            return AppUtils.concatUrl(System.getProperty("app.url.instagram", "https://www.instagram.com") + "/graphql/query/?query_hash=31fe64d9463cbbe58319dced405c6206&variables={\"id\":\"", id, "\",\"first\":12}");
        else
            return System.getProperty("app.url.instagram", "https://www.instagram.com") + "/graphql/query/?query_hash=31fe64d9463cbbe58319dced405c6206&variables={\"id\":\"" + id + "\",\"first\":12,\"after\":\"" + after + "\"}";
    }
    public static String getUserInfoDetails(String username) {
        return AppUtils.concatUrl(System.getProperty("app.url.instagram", "https://www.instagram.com") + "/",username,"/?__a=1");
    }

    /**
     * Gives "ds_user_id=<stored id>; sessionid=<stored session>" for the Cookie header.
     */
    public static String getSessionCookie(Activity mActivity) {
        return AppUtils.startCookie("ds_user_id=").append(PreferencesHelper.getPreferencesInstance(mActivity).getString(PreferencesHelper.APP_USERID)).append("; sessionid=").append(PreferencesHelper.getPreferencesInstance(mActivity).getString(PreferencesHelper.APP_SESSIONID)).toString();

    }

    public static String getFullDetailInfoUrl(String pk,String maxId)
    {

        // A null or empty maxId gives the first page with no query string. Otherwise, for maxId
        // abc, the URL ends with full_detail_info?max_id=abc.
        if (TextUtils.isEmpty(maxId))
        {
            return AppUtils.buildUrlWithId(new StringBuilder(),APP_BASE_URL,"users/",pk,"/full_detail_info");
        }
        else
        {
             StringBuilder builder = new StringBuilder();

            AppUtils.appendUrlWithId(builder,APP_BASE_URL,"users/",pk,"/full_detail_info?max_id=");
            return builder.append(maxId).toString();
        }
    }

    public static String getTimelineUrl(String maxId)
    {
        if (TextUtils.isEmpty(maxId))
            return AppUtils.buildUrl(new StringBuilder(),APP_BASE_URL,"feed/timeline");
        return  AppUtils.buildUrlWithParam(new StringBuilder(),APP_BASE_URL,"feed/timeline?max_id=",maxId);
    }

    public static String getUserFollowing(Activity mActivity,String maxId)
    {
        // Unlike the builders above, max_id is always appended, so an empty maxId leaves "max_id="
        // with no value.
        return InstagramUrls.APP_BASE_URL+"friendships/"+ PreferencesHelper.getPreferencesInstance(mActivity).getString(PreferencesHelper.APP_USERID) +"/following?max_id="+maxId;

    }

    public static String getUserHighlights(String id)
    {
        return AppUtils.buildUrlWithId(new StringBuilder(),APP_BASE_URL,"highlights/",id,"/highlights_tray/");
    }
}
