package kx.music.equalizer.player.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Songs the user allowed the app to modify (Android 10 and later), as stored at start; the pages
 * hand it the answers to their requests.
 */
public class ActivityResultUtils {
    private static String[] modifyAllMusic;

    /**
     * Null means none.
     */
    public static void setModifyAllMusic(String[] ids) {
        modifyAllMusic = ids;
    }

    /**
     * No page of this build asks the user for write access, so no answer is awaited.
     */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        handleActivityResult(activity, requestCode, resultCode, data);
    }

    public static void release(Activity activity) {
    }
}
