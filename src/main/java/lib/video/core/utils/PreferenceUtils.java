/*
 * A thin wrapper over the app's default shared preferences that reads strings and booleans and
 * writes strings.
 */
package lib.video.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The video library's settings, kept in the app's default preferences. */
public class PreferenceUtils {
    private final SharedPreferences preferences;

    private PreferenceUtils(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferenceUtils getInstance(Context context) {
        // Not a singleton: each call builds a new wrapper over the same preference store, taking
        // the application context rather than the caller's.
        return new PreferenceUtils(context.getApplicationContext());
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but later reads see the new value at once.
        preferences.edit().putString(key, value).apply();
    }
}
