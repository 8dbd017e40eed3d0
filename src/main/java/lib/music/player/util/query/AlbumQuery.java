/*
 * Searches albums by scanning the whole album list that MediaStoreHelper returns, keeping titles
 * that contain the text regardless of case. An album's songs come straight from MusicListLoader.
 */
package lib.music.player.util.query;

import android.content.Context;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.db.MusicListLoader;
import app.music.artwork.MediaStoreHelper;
import model.Album;

/**
 * The library's albums whose title holds the name, ignoring case, and the songs of one album.
 */
public class AlbumQuery {
    public static List<Album> search(Context context, String name) {
        // Both sides are lowercased with Locale.ROOT, so matching does not change with the device
        // language. An empty name matches every album with a title.
        String key = name.toLowerCase(Locale.ROOT);
        List<Album> albums = new ArrayList<>();
        for (Album album : MediaStoreHelper.getAlbums(context, MediaStore.Audio.Albums.ALBUM)) {
            // Albums without a title never match.
            if (album.getTitle() != null && album.getTitle().toLowerCase(Locale.ROOT).contains(key)) {
                albums.add(album);
            }
        }
        return albums;
    }

    public static List getSongs(Context context, long albumId) {
        return MusicListLoader.getSongsByAlbum(context, albumId);
    }
}
