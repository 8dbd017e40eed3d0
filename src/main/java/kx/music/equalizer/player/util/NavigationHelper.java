/*
 * Finishes the page, then sets its exit animation; the three methods behave the same.
 */
package kx.music.equalizer.player.util;

import android.app.Activity;

/**
 * Leaves a page with the slide-out transition.
 */
public class NavigationHelper {
    public static void finishWithTransition(Activity activity) {
        activity.finish();
        // An enter animation of 0 means the page returned to is shown without an animation.
        activity.overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    public static void goBack(Activity activity) {
        finishWithTransition(activity);
    }

    public static void navigateBack(Activity activity) {
        finishWithTransition(activity);
    }
}
