package kx.music.equalizer.player.util;

import android.app.Activity;

import kx.music.equalizer.player.pro.R;

/**
 * Gives a page the status bar of the list pages.
 */
public class ActivityStyleHelper {
    public static void applyStyle(Activity activity) {
        StatusBarHelper.setStatusBarColor(activity, activity.getResources().getColor(R.color.pagertop));
    }
}
