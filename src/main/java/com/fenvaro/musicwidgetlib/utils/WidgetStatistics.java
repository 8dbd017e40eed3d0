package com.fenvaro.musicwidgetlib.utils;

import android.content.Context;

/**
 * Usage events of the widgets: a widget added, the picker opened. They only go to the log.
 */
public class WidgetStatistics {
    public static void recordTransparentWidgetAdded(Context context) {
        LogUtils.log("WidgetStatistics", "4x1 transparent widget added");
    }

    public static void recordWhiteWidgetAdded(Context context) {
        LogUtils.log("WidgetStatistics", "4x1 white widget added");
    }

    public static void onWidgetAdded(Context context) {
        LogUtils.log("WidgetStatistics", "2x2 widget added");
    }

    public static void recordWidgetAdded(Context context) {
        LogUtils.log("WidgetStatistics", "4x4 grid widget added");
    }

    public static void record(Context context) {
        LogUtils.log("WidgetStatistics", context.getClass().getSimpleName());
    }
}
