/*
 * Builds cover-art address strings for songs, albums and artists, and starts online cover
 * searches. Song addresses come from MediaStoreHelper, and album addresses from the media store's
 * album-art uri. An artist's address reuses the album address of one of that artist's songs. Both
 * cover searches end in fetch, which saves a found url for the song and reports it to the
 * PlaybackListener.
 */
package artwork;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;

import app.music.artwork.ArtworkFetcher;
import app.music.artwork.MediaStoreHelper;
import listener.PlaybackListener;
import model.Song;

/**
 * The addresses of cover art, and the cover fetches the song menus start.
 */
public class ArtUrlBuilder {
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    public static String build(Context context, long songId, long albumId) {
        return MediaStoreHelper.getCoverUri(context, songId, albumId, 0);
    }

    public static String getAlbumArtUrl(Context context, long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART, albumId).toString();
    }

    /**
     * The art of the artist's first album.
     */
    public static String getArtistArtUrl(Context context, long artistId) {
        // Rows are sorted by album id, so the first row holds the lowest album id among the
        // artist's songs.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ALBUM_ID}, MediaStore.Audio.Media.ARTIST_ID + "=?",
                new String[]{String.valueOf(artistId)}, MediaStore.Audio.Media.ALBUM_ID)) {
            if (cursor != null && cursor.moveToFirst()) {
                return getAlbumArtUrl(context, cursor.getLong(0));
            }
        }
        // An artist with no songs, or a query that returns no cursor, gets an empty string rather
        // than null.
        return "";
    }

    /**
     * Drops the cover saved for the song, so it shows its album's art again.
     */
    public static void updateCover(Activity activity, long songId, int kind) {
        MediaStoreHelper.deleteArtwork(activity, songId);
    }

    /**
     * Searches a cover online by the song's title alone.
     */
    public static void fetchCoverByTitle(Activity activity, long songId, String title, int kind, PlaybackListener listener) {
        // Only the id and title carry real values; the other fields are left empty or zero.
        Song song = new Song(songId, title, "", "", 0, 0, "", 0);
        fetch(activity, song, listener);
    }

    /**
     * Searches a cover online by the song's title and artist.
     */
    public static void fetchCover(Activity activity, long songId, int kind, PlaybackListener listener) {
        List<Song> songs = MediaStoreHelper.getSongsByIds(activity, new long[]{songId});
        // An id the media store doesn't return gives an empty list, so no search starts and the
        // listener is never called.
        if (!songs.isEmpty()) {
            fetch(activity, songs.get(0), listener);
        }
    }

    private static void fetch(Activity activity, Song song, PlaybackListener listener) {
        // The callback keeps the application context rather than the activity.
        Context context = activity.getApplicationContext();
        ArtworkFetcher.loadArtwork(context, song, new ArtworkFetcher.LoadCallback() {
            @Override
            public void onSuccess(String url, int code) {
                // An empty url counts as no result, so nothing is saved and the listener is not
                // called; onFailure is likewise silent.
                if (!url.isEmpty()) {
                    MediaStoreHelper.saveCoverUrl(context, song.getId(), 0, url);
                    listener.onCoverUpdate(true, song.getId(), url, 0, 0);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
