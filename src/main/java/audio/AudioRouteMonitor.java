package audio;

import android.content.Context;

/**
 * Whether playback is to pause when the current song ends instead of going on.
 */
public class AudioRouteMonitor {
    private static boolean pauseRequested;

    public static boolean isPauseRequested() {
        return pauseRequested;
    }

    public static void release(Context context) {
        pauseRequested = false;
    }
}
