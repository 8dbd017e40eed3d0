/*
 * Searches playlists by scanning every playlist from MediaStoreHelper, in the order it returns
 * them, for names that contain the text regardless of case. A playlist's songs are read from a new
 * MusicDatabase.
 */
package lib.music.player.util.query;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.music.artwork.MediaStoreHelper;
import database.MusicDatabase;
import model.Playlist2;

/**
 * The stored playlists whose name holds the name, ignoring case, and the songs of one playlist.
 */
public class PlaylistQuery {
    public static List<Playlist2> search(Context context, String name) {
        // Locale.ROOT lowercasing on both sides keeps matching the same in every device language.
        // An empty name matches every named playlist.
        String key = name.toLowerCase(Locale.ROOT);
        List<Playlist2> playlists = new ArrayList<>();
        for (Playlist2 playlist : MediaStoreHelper.getAllPlaylistsSorted(context)) {
            // Playlists without a name are skipped.
            if (playlist.getName() != null && playlist.getName().toLowerCase(Locale.ROOT).contains(key)) {
                playlists.add(playlist);
            }
        }
        return playlists;
    }

    public static List getSongs(Context context, long playlistId) {
        return new MusicDatabase(context).getPlaylistSongs(context, playlistId);
    }
}
