package kx.music.equalizer.player.util;

import android.content.Context;
import android.os.SystemClock;

import kx.music.equalizer.player.MediaUtils;

/**
 * The taps guard of the list pages, and the duration text of a row.
 */
public class DeviceUtils {
    private static long lastClickTime;

    /**
     * False for a second tap within half a second of the last one.
     */
    public static boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 500) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static boolean isSupportedDevice() {
        return isClickAllowed();
    }

    public static boolean isDeviceReady() {
        return isClickAllowed();
    }

    public static String formatDuration(Context context, long seconds) {
        return MediaUtils.formatDuration(context, seconds);
    }
}
