/*
 * Searches songs by scanning every track from MusicListLoader and keeping those whose title
 * contains the text, ignoring case.
 */
package lib.music.player.util.query;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.db.MusicListLoader;
import model.Song;

/**
 * The library's songs whose title holds the name, ignoring case.
 */
public class SongQuery {
    public static List<Song> search(Context context, String name) {
        String key = name.toLowerCase(Locale.ROOT);
        List<Song> songs = new ArrayList<>();
        // Each track is cast to Song, so the loader's list must hold only songs.
        for (Object song : MusicListLoader.getAllTracks(context)) {
            String title = ((Song) song).getTitle();
            if (title != null && title.toLowerCase(Locale.ROOT).contains(key)) {
                songs.add((Song) song);
            }
        }
        return songs;
    }
}
