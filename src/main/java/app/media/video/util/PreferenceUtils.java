/*
 * Wraps the private "video_player" preferences file. getInstance builds a new wrapper on each call
 * over the application context, and put picks the stored type from the value's class.
 */
package app.media.video.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The video player's stored values (last played video, positions).
 */
public class PreferenceUtils {
    private final SharedPreferences preferences;

    private PreferenceUtils(Context context) {
        preferences = context.getSharedPreferences("video_player", Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getInstance(Context context) {
        return new PreferenceUtils(context.getApplicationContext());
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // Integer, Long and Boolean keep their own type. Anything else, such as a Float, is stored
        // as its toString text, and null goes to putString as null, which removes the key. apply
        // writes in the background.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }
}
