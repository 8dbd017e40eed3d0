package kx.music.equalizer.player.util;

import android.content.Context;

/**
 * The id of the play history list: the library's recently played list.
 */
public class PlaylistIds {
    public static long getHistoryPlaylistId(Context context) {
        return -10000002L;
    }
}
