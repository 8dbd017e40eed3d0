package app.media.video.util;

import android.content.Context;

/**
 * Broadcast actions of the video player.
 */
public class IntentUtils {
    /** Sent just before the video player starts playing again. */
    public static String getPlayStartAction(Context context) {
        return context.getPackageName() + ".VIDEO_PLAY_START";
    }
}
