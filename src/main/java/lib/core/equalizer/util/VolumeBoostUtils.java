package lib.core.equalizer.util;

import android.content.Context;

import app.musicplayer.support.SharedPrefs;

/**
 * The saved volume boost level, 0 to 100 above the stream's maximum.
 */
public class VolumeBoostUtils {
    public static int getBoostLevel(Context context) {
        return (int) SharedPrefs.get(context, "volume_boost", 0);
    }

    public static void setBoostLevel(Context context, int level) {
        SharedPrefs.put(context, "volume_boost", level);
    }
}
