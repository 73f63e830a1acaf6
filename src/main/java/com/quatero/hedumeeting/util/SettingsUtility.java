/*
 * Names the SharedPreferences keys the app uses and wraps reading, writing and deleting them.
 * getSettings opens a private profile by name. Each typed setter writes one value with commit,
 * which persists before it returns, and each getter falls back to the given default. Setters do
 * nothing, and getters return the default, when the preferences object is null or the key is null
 * or empty. The boolean settings keys come paired with defaults meant to be passed as that
 * fallback.
 */
package com.quatero.hedumeeting.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class SettingsUtility {

    /**
     * This is the profile that deleteSettingsProfile refuses to remove.
     */
    public static final String SP_NAME_APP_DEFAULT = "spName_AppDefault";
    /**
     * Key for the share preference
     */
    public static final String KEY_POLICY_AGREED = "Key_PolicyAgreed";

    public static final String KEY_USER_UUID = "Key_UserUUID";
    public static final String KEY_LOGIN_SERVER_ADDR = "Key_LoginServerAddr";
    public static final String KEY_LOGIN_TOKEN = "Key_LoginToken";
    public static final String KEY_LOGIN_USER_NAME = "Key_LoginUserName";
    public static final String KEY_LOGIN_USER_PASS = "Key_LoginUserPASS";
    public static final String KEY_NEED_RE_LOGIN_AUTH = "Key_NeedReLoginAuth";

    public static final String KEY_LOGIN_AUTH_KEEP = "Key_LoginAuthKeep";

    public static final String KEY_LOGINED_USER_PROFILE_NAME = "Key_LoginedUserProfileName";

    public static final String KEY_CONF_PROXY_SERVER = "Key_ConfProxyServer";
    public static final String KEY_WSSERVER_PORT = "Key_WSServerPort";

    public static final String KEY_USER_PHONE       = "Key_UserPhone";
    public static final String KEY_USER_EMAIL       = "Key_UserEmail";
    public static final String KEY_USER_DISPLAY_NAME    = "Key_UserDisplayName";
    public static final String KEY_USER_ROLE    = "Key_UserRole";
    public static final String KEY_USER_DEPARTMENT    = "Key_UserDepartment";
    public static final String KEY_USER_PORTRAIT_URL    = "Key_UserPortraitUrl";


    public static final String KEY_USER_SETTINGS_JOIN_CONF_MIC_MUTED =      "Key_UserSettings_JoinConfMicMuted";
    /**
     * Passed as the fallback to getBoolValue so that an unset option reads as true; every settings
     * default in this class is true.
     */
    public static final boolean SETTINGS_JOIN_CONF_MIC_MUTED_DEFAULT_VALUE = true;

    public static final String KEY_USER_SETTINGS_JOIN_CONF_CAMERA_MUTED =      "Key_UserSettings_JoinConfCameraMuted";
    public static final boolean SETTINGS_JOIN_CONF_CAMERA_MUTED_DEFAULT_VALUE = true;

    public static final String KEY_USER_SETTINGS_JOIN_CONF_LOCAL_VIDEO_MUTED = "Key_UserSettings_JoinConfLocalVideoMuted";
    public static final boolean SETTINGS_JOIN_CONF_LOCAL_VIDEO_MUTED_DEFAULT_VALUE = true;

    public static final String KEY_USER_SETTINGS_CONF_QUIT_ALERT_EN =        "Key_UserSettings_QuitConfAlertEnable";
    public static final boolean SETTINGS_CONF_QUIT_ALERT_EN_DEFAULT_VALUE = true;

    public static final String KEY_USER_SETTINGS_CONF_DISPLAY_REAL_TIME_EN = "Key_UserSettings_DisplayConfRealTimeEnable";
    public static final boolean SETTINGS_CONF_DISPLAY_REAL_TIME_EN_DEFAULT_VALUE = true;

    public static final String KEY_USER_SETTINGS_CONF_REMIND_EN =              "Key_UserSettings_ConfRemindEnable";
    public static final boolean SETTINGS_CONF_REMIND_EN_DEFAULT_VALUE = true;


    /**
     * MODE_PRIVATE makes the file readable only by this app, and within one process the same name
     * returns the same cached instance.
     */
    public static SharedPreferences getSettings(Context context, final String SPName) {
        SharedPreferences settings =  context.getSharedPreferences(SPName, Context.MODE_PRIVATE);
        return settings;
    }

    public static void deleteSettingsProfile(Context context, final String SPName) {
        // Blank names and the app's default profile are left untouched; the comparison is exact
        // and case-sensitive.
        if (StringUtility.isBlank(SPName) ||
            SPName.contentEquals(SP_NAME_APP_DEFAULT)) {
            return;
        }
        // Clearing and committing first empties the instance the Context keeps in memory. If only
        // the file were deleted, later getSettings calls with this name in the same process would
        // still see the old values.
        SharedPreferences.Editor editor = getSettings(context, SPName).edit();
        editor.clear();
        editor.commit();

        // Builds the path of the backing XML file from the package name; the file is removed if it
        // exists, and the result of delete is not checked.
        String folderPath = ("/data/data/" + context.getPackageName() + "/shared_prefs");
        String fileName = (SPName + ".xml");
        File folder = new File(folderPath, fileName);

        if (folder.exists()) {
            folder.delete();
        }
    }

    public static void setIntValue(SharedPreferences settings, final String key, int value) {
        if (settings == null || StringUtility.isBlank(key)) {
            return;
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        // commit writes synchronously and its success flag is ignored; the string and boolean
        // setters follow the same pattern.
        editor.commit();
    }

    public static int getIntValue(SharedPreferences settings, final String key, int defaultValue) {
        if (settings == null || StringUtility.isBlank(key)) {
            return defaultValue;
        }

        // getInt throws ClassCastException if the key holds a value of another type.
        return settings.getInt(key, defaultValue);
    }

    public static void setStringValue(SharedPreferences settings, final String key, final String value) {
        if (settings == null || StringUtility.isBlank(key)) {
            return;
        }

        SharedPreferences.Editor editor = settings.edit();
        // Passing a null value to putString removes the key.
        editor.putString(key, value);
        editor.commit();
    }

    public static String getStringValue(SharedPreferences settings, final String key, final String defaultValue) {
        if (settings == null || StringUtility.isBlank(key)) {
            return defaultValue;
        }

        return settings.getString(key, defaultValue);
    }

    public static void setBoolValue(SharedPreferences settings, final String key, boolean value) {
        if (settings == null || StringUtility.isBlank(key)) {
            return;
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolValue(SharedPreferences settings, final String key, boolean defaultValue) {
        if (settings == null || StringUtility.isBlank(key)) {
            return defaultValue;
        }

        return settings.getBoolean(key, defaultValue);
    }



}
