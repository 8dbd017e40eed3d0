/*
 * Sets the colour on the page's window directly; setColor is the same call under another name.
 */
package kx.music.equalizer.player.util;

import android.app.Activity;

/**
 * Colours the status bar of a page.
 */
public class StatusBarHelper {
    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }
}
