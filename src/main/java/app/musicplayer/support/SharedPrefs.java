/*
 * Stores and reads typed values in the private preferences file "MusicPlayer", choosing the
 * SharedPreferences accessor by the runtime type of the value or of the default. put and get are
 * the entry points, and play mode and play progress have typed shortcuts. putValue and getValue
 * also accept another file name.
 */
package app.musicplayer.support;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SharedPrefs {
    public static void put(Context context, String key, Object data) {
        putValue(context, "MusicPlayer", key, data);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return getValue(context, "MusicPlayer", key, defaultValue);
    }

    public static void setPlayMode(Context context, int playMode) {
        put(context, "play_mode", playMode);
    }

    public static int getPlayMode(Context context) {
        // The Integer default makes getValue call getInt, so the result unboxes to int;
        // getPlayProgress uses a Long default for the same reason.
        return (int) get(context, "play_mode", 0);
    }

    public static void setPlayProgress(Context context, long progress) {
        put(context, "play_progress", progress);
    }

    public static long getPlayProgress(Context context) {
        return (long) get(context, "play_progress", 0l);
    }


    /**
     * A null context does nothing; values other than String, Boolean, Integer, Long or Float,
     * including null, are not stored.
     */
    public static void putValue(Context context, String preFile, String key, Object data) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(preFile, Context.MODE_PRIVATE);
        if (data instanceof String) {
            // Each branch opens its own editor, and apply writes to disk asynchronously.
            sharedPreferences.edit().putString(key, (String) data).apply();
        } else if (data instanceof Boolean) {
            sharedPreferences.edit().putBoolean(key, (Boolean) data).apply();
        } else if (data instanceof Integer) {
            sharedPreferences.edit().putInt(key, (Integer) data).apply();
        } else if (data instanceof Long) {
            sharedPreferences.edit().putLong(key, (Long) data).apply();
        } else if (data instanceof Float) {
            sharedPreferences.edit().putFloat(key, (Float) data).apply();
        }
    }

    public static Object getValue(Context context, String preFile, String key, Object defaultData) {
        if (context == null)
            return defaultData;

        SharedPreferences sharedPreferences = context.getSharedPreferences(preFile, Context.MODE_PRIVATE);
        // The type of the default picks the getter, so a default of a different type from the
        // stored value, such as an int default for a value stored as Long, makes SharedPreferences
        // throw ClassCastException.
        if (defaultData instanceof String) {
            return sharedPreferences.getString(key, (String) defaultData);
        } else if (defaultData instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultData);
        } else if (defaultData instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultData);
        } else if (defaultData instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultData);
        } else if (defaultData instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultData);
        }
        // A null default, or a default of any other type, is returned without reading the file.
        return defaultData;
    }
}
