package lib.video.core;

import android.widget.FrameLayout;

/**
 * How the host app dresses the video library: the navigation bar and the ad slot.
 */
public class VideoConfig {
    /** -77: the navigation bar keeps the system's colour. */
    public static boolean isLightNavigationBar() {
        return false;
    }

    public static int getNavigationBarColor() {
        return -77;
    }

    /** The host's ad hook; this app places no ad in the library. */
    public static void loadAd(FrameLayout container) {
    }
}
