/*
 * Wraps one private preferences file behind static getters and setters. init must run first, since
 * every accessor uses m_pref, which stays null until then.
 */
package co.jp.bratedex.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings kept in the app's SharedPreferences; unset keys read as "" or false.
 */
public class PrefHelper {

    private static final String PREF_NAME = "bratedex_pref";
    private static SharedPreferences m_pref = null;

    public static void init(Context context) {
        m_pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getPrefValue(String key) {
        return m_pref.getString(key, "");
    }

    public static void setPrefValue(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        m_pref.edit().putString(key, value).apply();
    }

    public static boolean getPrefValueBoolean(String key) {
        return m_pref.getBoolean(key, false);
    }

    public static void setPrefValueBoolean(String key, boolean value) {
        m_pref.edit().putBoolean(key, value).apply();
    }
}
