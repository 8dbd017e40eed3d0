package com.fenvaro.musicwidgetlib.utils;

import android.util.Log;

/**
 * Debug log of the widget library.
 */
public class LogUtils {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        d(tag, message);
    }
}
