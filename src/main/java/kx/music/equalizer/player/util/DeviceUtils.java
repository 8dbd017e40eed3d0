package kx.music.equalizer.player.util;

import android.app.ActivityManager;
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

    /**
     * True when a service of this class name is running.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ad library is a stand-in without ads, so no banner is placed.
     */
    public static boolean isBannerEnabled() {
        return false;
    }

    /**
     * The promotion library is a stand-in without a gift offer, so the gift stays hidden.
     */
    public static boolean isGiftHidden() {
        return true;
    }
}
