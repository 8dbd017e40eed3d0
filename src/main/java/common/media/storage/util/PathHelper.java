package common.media.storage.util;

import java.io.File;

import app.mediasession.PlayerController;
import model.Song;

/**
 * Paths of the library's songs.
 */
public class PathHelper {
    /**
     * The folder of the song now playing; null when none plays.
     */
    public static String getCurrentFolder() {
        Song song = PlayerController.getCurrentSong();
        return song == null || song.getPath() == null ? null : new File(song.getPath()).getParent();
    }
}
