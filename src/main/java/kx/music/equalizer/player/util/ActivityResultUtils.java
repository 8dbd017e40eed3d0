package kx.music.equalizer.player.util;

/**
 * Songs the user allowed the app to modify (Android 10 and later), as stored at start.
 */
public class ActivityResultUtils {
    private static String[] modifyAllMusic;

    /**
     * Null means none.
     */
    public static void setModifyAllMusic(String[] ids) {
        modifyAllMusic = ids;
    }
}
