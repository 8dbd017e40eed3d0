package history;

import android.content.Context;

import java.util.List;

import database.MusicDatabase;
import model.Song;

/**
 * Keeps the online songs that were played, so recently played and playlists can list them.
 */
public class HistoryRecorder {
    public static void record(Context context, List<Song> songs) {
        MusicDatabase database = new MusicDatabase(context);
        for (Song song : songs) {
            database.saveSong(song);
        }
    }
}
