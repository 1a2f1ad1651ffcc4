/*
 * Stores the Instagram login flag, user id, session id, cookies, CSRF token, names, profile image
 * URL and account count under fixed string keys in one private preferences file. Callers go
 * through getPreferencesInstance, which builds the helper once and returns that same object
 * afterwards. Reads fall back to an empty string or false for keys never written.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Instagram login state and account details in one SharedPreferences file. The
 * instance from getPreferencesInstance is shared by the whole process.
 */
public class PreferencesHelper {
    public static final String APP_ISINSTALOGIN = "APP_ISINSTALOGIN";
    public static final String APP_USERID = "APP_USERID";
    public static final String APP_SESSIONID = "APP_SESSIONID";
    public static final String APP_COOKIES = "APP_COOKIES";
    public static final String APP_CSRF = "APP_CSRF";
    public static final String APP_FULLNAME = "APP_FULLNAME";
    public static final String APP_USERNAME = "APP_USERNAME";
    public static final String APP_PROFILEIMAGEURL = "APP_PROFILEIMAGEURL";
    public static final String APP_ACCOUNT_COUNT = "APP_ACCOUNT_COUNT";

    private static final String PREFS_NAME = "APP_INSTA_PREFS";
    private static PreferencesHelper preferencesInstance;

    private final SharedPreferences sharedPreferences;

    public PreferencesHelper(Context context) {
        // The application context is used so the shared helper does not keep an Activity passed in
        // by a caller alive.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesHelper getPreferencesInstance(Context context) {
        // Only the first call's context is used; later calls return the existing helper whatever
        // context they pass.
        if (preferencesInstance == null) {
            preferencesInstance = new PreferencesHelper(context);
        }
        return preferencesInstance;
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once, so a following getString sees the new value
        // while the disk write finishes in the background.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public void clearSharePrefs() {
        // Removes every key of this file, including the login flag, so
        // getBoolean(APP_ISINSTALOGIN) reads false afterwards.
        sharedPreferences.edit().clear().apply();
    }
}
