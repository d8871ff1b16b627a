/*
 * Static getters and setters over the application's default SharedPreferences, fetched again on
 * each call. Every setter writes with apply, which updates memory at once, so a following getter
 * sees the new value, while the disk write happens in the background.
 */
package app.glide;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.sydetor.instadownload.AppController;

/**
 * Reads and writes the app's default shared preferences; unset values read 0, false or "".
 */
public class PrefsUtil {

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
    }

    public static int getInt(String key) {
        // Reading a key that was stored with another type throws ClassCastException from
        // SharedPreferences.
        return prefs().getInt(key, 0);
    }

    public static void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key) {
        return prefs().getLong(key, 0);
    }

    public static void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
