package com.fenvaro.musicwidgetlib.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Colours the status bar of a screen.
 */
public class StatusBarUtils {
    /**
     * drawBackground: the window draws the bar's background itself, in the given colour.
     */
    public static void setStatusBarColor(Activity activity, int color, boolean drawBackground) {
        if (drawBackground) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        activity.getWindow().setStatusBarColor(color);
    }
}
