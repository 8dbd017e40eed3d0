package kx.music.equalizer.player.util;

import android.content.Context;

import app.musicplayer.support.SharedPrefs;

/**
 * The pages' saved choices (the folder or playlist last opened), in the app's preferences.
 */
public class PlaybackPrefs {
    public static void putString(Context context, String key, String value) {
        SharedPrefs.put(context, key, value);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }
}
