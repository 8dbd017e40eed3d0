/*
 * Reads the device's audio library through MediaStore and keeps the user's browse state, track
 * length filter, playlist order and per-song cover URLs in SharedPrefs. Song, folder and album
 * lists all go through queryMusicList, which maps each cursor row to a Song using the fixed column
 * order of SONG_COLUMNS. Folder lists are built by grouping song paths by parent directory, not by
 * a separate query. Playlists and favourites are read and changed through a new MusicDatabase made
 * on each call. Sort orders come from the SettingsStore singleton.
 */
package app.music.artwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.musicplayer.support.SettingsStore;
import app.musicplayer.support.SharedPrefs;
import callback.SongInfoListener;
import database.MusicDatabase;
import kx.music.equalizer.player.pro.R;
import model.Album;
import model.Artist;
import model.Playlist;
import model.Playlist2;
import model.Song;

/**
 * The local library: songs from MediaStore, playlists and favourites from the app's database,
 * browse state, sort order and saved cover URLs in the app's preferences.
 */
public abstract class MediaStoreHelper {
    /**
     * Projection of every song query; queryMusicList reads the cursor by index, so the order here
     * must match the getLong/getString calls there (0 id, 1 title, 2 artist, 3 album, 4 album id,
     * 5 duration, 6 path, 7 size).
     */
    private static final String[] SONG_COLUMNS = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE};

    /**
     * The favourites playlist; getTotalCount() is its id.
     */
    public static class TrackStats {
        public long getTotalCount() {
            return MusicDatabase.FAVORITES_ID;
        }
    }

    // ---------- browse state ----------

    public static String getCurrentPath(Context context) {
        // An empty string is returned when no folder has been set.
        return (String) SharedPrefs.get(context, "current_folder", "");
    }

    public static void setCurrentFolder(Context context, String name) {
        SharedPrefs.put(context, "current_folder", name);
    }

    public static void setCurrentPlaylist(Context context, String name) {
        SharedPrefs.put(context, "current_playlist", name);
    }

    public static String getCurrentTitle(Context context) {
        return (String) SharedPrefs.get(context, "current_album", "");
    }

    public static void setCurrentAlbum(Context context, String name) {
        SharedPrefs.put(context, "current_album", name);
    }

    public static String getCurrentArtist(Context context) {
        return (String) SharedPrefs.get(context, "current_artist", "");
    }

    public static void setCurrentArtist(Context context, String name) {
        SharedPrefs.put(context, "current_artist", name);
    }

    public static String getCurrentGenre(Context context) {
        return (String) SharedPrefs.get(context, "current_genre", "");
    }

    /**
     * Songs shorter than this many seconds are left out of the lists.
     */
    public static int getMinDurationSeconds(Context context) {
        return (int) SharedPrefs.get(context, "track_filter", 30);
    }

    /**
     * Lets the user choose the shortest song length the lists show; the choice is stored for
     * getMinDurationSeconds.
     */
    public static void openTrackFilter(Activity activity) {
        // Offered lengths in seconds; the stored value is one of these only when it was chosen
        // here.
        int[] seconds = {0, 10, 20, 30, 60};
        String[] labels = new String[seconds.length];
        // Stays -1 when the stored length is not one of the offered values, so the dialog then
        // opens with no item checked.
        int checked = -1;
        for (int i = 0; i < seconds.length; i++) {
            labels[i] = activity.getString(R.string.track_filter_seconds, seconds[i]);
            if (seconds[i] == getMinDurationSeconds(activity)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity).setTitle(R.string.track_filter)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    // The choice is saved as soon as it is tapped; lists built afterwards filter
                    // by it through getMinDurationSeconds.
                    SharedPrefs.put(activity, "track_filter", seconds[which]);
                    dialog.dismiss();
                }).show();
    }

    public static String getSortOrder(Context context) {
        return SettingsStore.getInstance().getSongSort();
    }

    // ---------- songs ----------

    public static List<Song> queryMusicList(Context context, String selection, String sortOrder) {
        List<Song> songs = new ArrayList<>();
        // The cursor is closed by try-with-resources; a null cursor is handled by the loop test
        // and yields an empty list.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                SONG_COLUMNS, selection, null, sortOrder)) {
            while (cursor != null && cursor.moveToNext()) {
                // Indices follow SONG_COLUMNS, so a row with id 7 and album id 12 becomes a Song
                // whose id is 7 and album id is 12.
                songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getLong(4), cursor.getLong(5), cursor.getString(6), cursor.getLong(7)));
            }
        }
        return songs;
    }

    public static List<Song> getAllSongs(Context context) {
        // A null selection returns every audio row; no length filter is applied here.
        return queryMusicList(context, null, getSortOrder(context));
    }

    /**
     * The songs with these ids, in the order of the ids; ids not in the library are skipped.
     */
    public static List<Song> getSongsByIds(Context context, long[] ids) {
        // An empty array returns an empty list without a query; a null array throws here.
        if (ids.length == 0) {
            return new ArrayList<>();
        }
        Map<Long, Song> byId = new HashMap<>();
        // Builds a selection such as "_id IN (5,3)" and passes a null sort, so rows come back in
        // whatever order the provider uses; the order is restored below.
        for (Song song : queryMusicList(context, MediaStore.Audio.Media._ID + " IN (" + TextUtils.join(",", toList(ids)) + ")", null)) {
            byId.put(song.getId(), song);
        }
        List<Song> songs = new ArrayList<>();
        // Walks the requested ids so the result follows their order: ids {5, 3, 5} give songs 5,
        // 3, 5, and an id with no row is left out.
        for (long id : ids) {
            if (byId.containsKey(id)) {
                songs.add(byId.get(id));
            }
        }
        return songs;
    }

    /**
     * Songs directly in the folder that match the selection.
     */
    public static List<Song> getSongsByPlaylist(Context context, String folder, String selection, String sortOrder) {
        List<Song> songs = new ArrayList<>();
        for (Song song : queryMusicList(context, selection, sortOrder)) {
            // Compares the song's parent directory with the folder exactly, so songs in subfolders
            // are not included and a folder given with a trailing slash matches nothing.
            if (folder.equals(new File(song.getPath()).getParent())) {
                songs.add(song);
            }
        }
        return songs;
    }

    public static List<Song> getAllAlbums(Context context) {
        // Returns songs rather than albums, sorted by album name.
        return queryMusicList(context, null, MediaStore.Audio.Media.ALBUM);
    }

    /**
     * All songs, folder by folder.
     */
    public static List<Song> getAllFolders(Context context) {
        return queryMusicList(context, null, MediaStore.Audio.Media.DATA);
    }

    /**
     * The folders holding songs, with their song counts, in the chosen folder order.
     */
    public static List<Playlist> getAllPlaylists(Context context) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        // MediaStore durations are in milliseconds, so a 30 second filter becomes "duration >=
        // 30000".
        for (Song song : queryMusicList(context, "duration >= " + getMinDurationSeconds(context) * 1000,
                MediaStore.Audio.Media.DATA)) {
            String folder = new File(song.getPath()).getParent();
            // Counts songs per parent directory; the LinkedHashMap keeps the first-seen order,
            // which follows the path sort of the query.
            counts.put(folder, counts.containsKey(folder) ? counts.get(folder) + 1 : 1);
        }
        List<Playlist> folders = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            // Each folder is shown by its last path segment: "/sdcard/Music/Rock" with 4 songs
            // becomes a Playlist named "Rock" with that path and count 4.
            folders.add(new Playlist(new File(entry.getKey()).getName(), entry.getKey(), entry.getValue()));
        }
        // Sort type 1 orders by song count, largest first; Collections.sort is stable, so folders
        // with equal counts keep their path order. Otherwise the path order stays.
        if (SettingsStore.getInstance().getSortType() == 1) {
            Collections.sort(folders, (a, b) -> b.getCount() - a.getCount());
        }
        return folders;
    }

    /**
     * The library's artists in the given order.
     */
    public static List<Artist> getArtists(Context context, String sortOrder) {
        List<Artist> artists = new ArrayList<>();
        // Cursor indices 0 to 2 follow this projection: id, name, track count.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                null, null, sortOrder)) {
            while (cursor != null && cursor.moveToNext()) {
                artists.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2)));
            }
        }
        return artists;
    }

    /**
     * The library's albums in the given order.
     */
    public static List<Album> getAlbums(Context context, String sortOrder) {
        List<Album> albums = new ArrayList<>();
        // Cursor indices 0 to 3 follow this projection: id, title, artist, song count.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                        MediaStore.Audio.Albums.NUMBER_OF_SONGS}, null, null, sortOrder)) {
            while (cursor != null && cursor.moveToNext()) {
                albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
            }
        }
        return albums;
    }

    // ---------- playlists ----------

    private static String playlistOrder(Context context) {
        // Falls back to ordering playlists by "_id" when no order has been chosen.
        return (String) SharedPrefs.get(context, "playlist_sort", "_id");
    }

    public static void setPlaylistSortOrder(Context context, String column) {
        SharedPrefs.put(context, "playlist_sort", column);
    }

    /**
     * Orders the playlists by this column.
     */
    public static void checkColumn(Context context, String column) {
        setPlaylistSortOrder(context, column);
    }

    public static Collection<Playlist2> getPlaylists(Context context) {
        // The stored order column is handed to MusicDatabase; getAllPlaylistsById and
        // getAllPlaylistsSorted below make the same call.
        return new MusicDatabase(context).getPlaylists(playlistOrder(context));
    }

    public static List<Playlist2> getAllPlaylistsById(Context context) {
        return new MusicDatabase(context).getPlaylists(playlistOrder(context));
    }

    public static List<Playlist2> getAllPlaylistsSorted(Context context) {
        return new MusicDatabase(context).getPlaylists(playlistOrder(context));
    }

    public static Playlist2 getPlaylist(Context context, long playlistId) {
        return new MusicDatabase(context).getPlaylist(playlistId);
    }

    /**
     * The playlist last opened, else the favourites.
     */
    public static Playlist2 getCurrentPlaylist(Context context) {
        // The name was saved by setCurrentPlaylist; an empty name selects the favourites playlist.
        String name = (String) SharedPrefs.get(context, "current_playlist", "");
        MusicDatabase database = new MusicDatabase(context);
        // A non-empty name is turned into an id by getOrCreatePlaylist before the playlist is
        // loaded.
        return database.getPlaylist(TextUtils.isEmpty(name) ? MusicDatabase.FAVORITES_ID : database.getOrCreatePlaylist(name));
    }

    public static long getPlaylistIdByName(Context context, String name) {
        return new MusicDatabase(context).getOrCreatePlaylist(name);
    }

    public static void renamePlaylist(Context context, String name, long playlistId) {
        new MusicDatabase(context).renamePlaylist(playlistId, name);
    }

    public static int addToPlaylist(Context context, long[] songIds, long playlistId) {
        return new MusicDatabase(context).addSongs(playlistId, songIds);
    }

    /**
     * Adds the songs of the list to the playlist; returns how many were added.
     */
    public static int indexOf(Context context, List songs, long playlistId) {
        // Every element must be a Song, or the cast below throws ClassCastException.
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((Song) songs.get(i)).getId();
        }
        return addToPlaylist(context, ids, playlistId);
    }

    public static int removeFromPlaylist(Context context, long[] songIds, long playlistId) {
        return new MusicDatabase(context).removeSongs(playlistId, songIds);
    }

    /**
     * Deletes the playlist with its song list; returns how many playlists were deleted.
     */
    public static int getPositionInPlaylist(Context context, long playlistId) {
        return new MusicDatabase(context).deletePlaylist(playlistId);
    }

    public static TrackStats getTrackStats(Context context) {
        // A new instance is returned on each call; it holds no state.
        return new TrackStats();
    }

    public static boolean isSongInPlaylist(Context context, long songId) {
        // Checks only the favourites playlist, with a linear scan of its song ids.
        for (long id : new MusicDatabase(context).getSongIds(MusicDatabase.FAVORITES_ID)) {
            if (id == songId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the song to the favourites, or takes it out when it is there: 1 when added, 2 when
     * removed.
     */
    public static int applyPlaylistAction(Context context, long songId) {
        MusicDatabase database = new MusicDatabase(context);
        // The membership check runs before any change, so calling this twice adds and then removes
        // the same song.
        if (isSongInPlaylist(context, songId)) {
            database.removeSongs(MusicDatabase.FAVORITES_ID, new long[]{songId});
            return 2;
        }
        database.addSongs(MusicDatabase.FAVORITES_ID, new long[]{songId});
        return 1;
    }

    // ---------- covers ----------

    /**
     * A cover URL saved for the song, else the album art of MediaStore.
     */
    public static String getCoverUri(Context context, long songId, long albumId, int kind) {
        // Covers are keyed by song id alone, so kind does not affect which URL is found.
        String saved = (String) SharedPrefs.get(context, "cover_" + songId, "");
        // An empty string counts as no saved cover, which is how deleteArtwork clears one.
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString();
    }

    public static void saveCoverUrl(Context context, long songId, int kind, String url) {
        // The same key for every kind, so a later save replaces the earlier URL.
        SharedPrefs.put(context, "cover_" + songId, url);
    }

    /**
     * Forgets the cover saved for the song.
     */
    public static void deleteArtwork(Context context, long songId) {
        SharedPrefs.put(context, "cover_" + songId, "");
    }

    /**
     * Writes the song's title, album and artist to the library and reports the outcome.
     */
    public static void updateSongInfo(Context context, long songId, String title, String album, String artist,
                                      String path, SongInfoListener listener) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // Only the row with this id is updated, with the id passed as a bound argument; path is
        // not written.
        int rows = context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(songId)});
        // Success means at least one row changed; if update throws, the listener is not called.
        listener.onSongInfoUpdated(rows > 0, songId, title, album, artist);
    }

    /**
     * Boxes the ids so TextUtils.join can write them as "5,3".
     */
    private static List<Long> toList(long[] ids) {
        List<Long> list = new ArrayList<>();
        for (long id : ids) {
            list.add(id);
        }
        return list;
    }
}
