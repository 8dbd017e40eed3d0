package kx.music.equalizer.player.util;

import android.content.Context;

import app.musicplayer.support.EffectSettings;
import app.musicplayer.support.SharedPrefs;

/**
 * The pages' saved choices (the folder or playlist last opened), in the app's preferences.
 */
public class PlaybackPrefs {
    public static void putString(Context context, String key, String value) {
        SharedPrefs.put(context, key, value);
    }

    /**
     * Also takes the settings that the player reads through EffectSettings (headset_next_previous),
     * so EffectSettings is read again.
     */
    public static void put(Context context, String key, Object value) {
        SharedPrefs.put(context, key, value);
        EffectSettings.getInstance().load(context);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return SharedPrefs.get(context, key, defaultValue);
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }
}
