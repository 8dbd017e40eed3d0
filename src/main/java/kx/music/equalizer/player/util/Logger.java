/*
 * Thin wrappers over android.util.Log. d and debug behave the same, and info always logs under the
 * tag "Logger".
 */
package kx.music.equalizer.player.util;

import android.util.Log;

/**
 * Debug log of the app.
 */
public class Logger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String message) {
        Log.i("Logger", message);
    }
}
