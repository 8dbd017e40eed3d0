package util;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad library's banner on the sound-effect screens: it has no ad, so the
 * container stays empty.
 */
public class AdManager {
    public static void attachAd(Activity activity, FrameLayout container) {
    }

    public static void detachAd(Activity activity, FrameLayout container) {
        if (container != null) {
            container.removeAllViews();
        }
    }
}
