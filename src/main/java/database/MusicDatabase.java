/*
 * Keeps the app's playlists, which songs they hold, and copies of played online songs in a SQLite
 * database run by SQLiteOpenHelper, which opens it lazily on the first getReadableDatabase or
 * getWritableDatabase call. onCreate builds the three tables and the favourites row. Playlist
 * reads and writes share playlist_songs, whose own autoincrement _id records the order songs were
 * added. getPlaylistSongs merges two sources: songs found through MusicListLoader, and rows
 * written by saveSong and read back through getSongMap.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.db.MusicListLoader;
import kx.music.equalizer.player.pro.R;
import model.Playlist2;
import model.Song;

/**
 * The app's own database "music.db": the playlists (the favourites playlist is created with it),
 * their songs, and the online songs that were played, so lists can show songs MediaStore lacks.
 */
public class MusicDatabase extends SQLiteOpenHelper {
    /**
     * Written as the favourites row's _id in onCreate; because playlists._id is autoincrement,
     * playlists created later get larger ids.
     */
    public static final long FAVORITES_ID = 1;
    /**
     * The application context is kept so the helper never holds an activity; onCreate reads the
     * favourites name through it.
     */
    private final Context context;

    public MusicDatabase(Context context) {
        // Version 1 with no cursor factory; onCreate runs when the database file is first opened,
        // not here.
        super(context, "music.db", null, 1);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table playlists (_id integer primary key autoincrement, name text not null, date_added integer)");
        // One row per playlist membership, with no unique constraint on the pair, so addSongs
        // keeps duplicates out itself.
        db.execSQL("create table playlist_songs (_id integer primary key autoincrement, playlist_id integer not null, song_id integer not null)");
        // _id has no autoincrement because saveSong writes the song's own id. getSongMap reads
        // these columns by position, so their order here must not change.
        db.execSQL("create table songs (_id integer primary key, title text, artist text, album text, album_id integer,"
                + " duration integer, path text, size integer, type integer, cover_url text)");
        ContentValues values = new ContentValues();
        // An explicit id makes the favourites row reachable as FAVORITES_ID. Its name is the
        // localized string at creation time and is stored once; date_added is in seconds.
        values.put("_id", FAVORITES_ID);
        values.put("name", context.getString(R.string.favorites));
        values.put("date_added", System.currentTimeMillis() / 1000);
        db.insert("playlists", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stored playlists with their song counts, ordered by the given column.
     */
    public List<Playlist2> getPlaylists(String orderBy) {
        List<Playlist2> playlists = new ArrayList<>();
        // The left join keeps playlists with no songs, and count(s._id) gives them 0. orderBy is
        // appended after "p.", so it must name a playlists column, such as "name" or "date_added".
        try (Cursor cursor = getReadableDatabase().rawQuery("select p._id, p.name, count(s._id) from playlists p"
                + " left join playlist_songs s on s.playlist_id = p._id group by p._id order by p." + orderBy, null)) {
            while (cursor.moveToNext()) {
                Playlist2 playlist = new Playlist2();
                playlist.setId(cursor.getLong(0));
                playlist.setName(cursor.getString(1));
                playlist.setCount(cursor.getInt(2));
                playlists.add(playlist);
            }
        }
        return playlists;
    }

    /**
     * The playlist with its song ids, or null when there is none with that id.
     */
    public Playlist2 getPlaylist(long playlistId) {
        // Reuses the list query ordered by id, so the count comes with the match; song ids are
        // loaded only for the playlist that matches.
        for (Playlist2 playlist : getPlaylists("_id")) {
            if (playlist.getId() == playlistId) {
                playlist.setSongIds(getSongIds(playlistId));
                return playlist;
            }
        }
        return null;
    }

    /**
     * The playlist's id, creating it when no playlist has that name.
     */
    public long getOrCreatePlaylist(String name) {
        // Matches the name exactly with SQLite's default text comparison, so "Rock" and "rock" are
        // different playlists.
        try (Cursor cursor = getReadableDatabase().query("playlists", new String[]{"_id"}, "name = ?",
                new String[]{name}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("date_added", System.currentTimeMillis() / 1000);
        // Returns the new row id, or -1 if the insert fails.
        return getWritableDatabase().insert("playlists", null, values);
    }

    public int deletePlaylist(long playlistId) {
        String[] args = {String.valueOf(playlistId)};
        // Membership rows go first so none is left pointing at a removed playlist. The return
        // value counts only playlist rows: 1, or 0 for an unknown id.
        getWritableDatabase().delete("playlist_songs", "playlist_id = ?", args);
        return getWritableDatabase().delete("playlists", "_id = ?", args);
    }

    public void renamePlaylist(long playlistId, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // An unknown id changes no row and raises nothing.
        getWritableDatabase().update("playlists", values, "_id = ?", new String[]{String.valueOf(playlistId)});
    }

    public long[] getSongIds(long playlistId) {
        // Sorting by the membership _id gives the order songs were added.
        try (Cursor cursor = getReadableDatabase().query("playlist_songs", new String[]{"song_id"}, "playlist_id = ?",
                new String[]{String.valueOf(playlistId)}, null, null, "_id")) {
            // The array is sized from the row count and filled in step with moveToNext; an empty
            // playlist or unknown id gives an empty array, not null.
            long[] ids = new long[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                ids[i] = cursor.getLong(0);
            }
            return ids;
        }
    }

    /**
     * Adds the songs not yet in the playlist; returns how many were added.
     */
    public int addSongs(long playlistId, long[] songIds) {
        // Seeded with the current members and grown with each insert, so duplicates inside songIds
        // are also added once. Example: the playlist holds {5} and songIds is {5, 7, 7}, so one
        // row for 7 is inserted and 1 is returned.
        List<Long> present = new ArrayList<>();
        for (long id : getSongIds(playlistId)) {
            present.add(id);
        }
        int added = 0;
        for (long id : songIds) {
            if (!present.contains(id)) {
                ContentValues values = new ContentValues();
                values.put("playlist_id", playlistId);
                values.put("song_id", id);
                getWritableDatabase().insert("playlist_songs", null, values);
                present.add(id);
                added++;
            }
        }
        return added;
    }

    /**
     * Returns how many songs were taken out of the playlist.
     */
    public int removeSongs(long playlistId, long[] songIds) {
        int removed = 0;
        for (long id : songIds) {
            // Each delete counts the rows matching the pair, and ids not in the playlist add 0.
            // Example: removing {3, 9} from a playlist that holds only 3 returns 1.
            removed += getWritableDatabase().delete("playlist_songs", "playlist_id = ? and song_id = ?",
                    new String[]{String.valueOf(playlistId), String.valueOf(id)});
        }
        return removed;
    }

    /**
     * The playlist's songs in the order they were added: library songs first looked up in
     * MediaStore, the others among the stored songs.
     */
    public List<Song> getPlaylistSongs(Context context, long playlistId) {
        // The ids come in the order they were added, and that order is used to build the result
        // below.
        long[] ids = getSongIds(playlistId);
        Map<Long, Song> found = new HashMap<>();
        // Results are keyed by id, so the order in which MusicListLoader returns them does not
        // matter.
        for (Object song : MusicListLoader.getSongsByIds(context, ids)) {
            found.put(((Song) song).getId(), (Song) song);
        }
        // Ids the library did not return, such as online songs, are looked up in the songs table.
        List<Long> missing = new ArrayList<>();
        for (long id : ids) {
            if (!found.containsKey(id)) {
                missing.add(id);
            }
        }
        found.putAll(getSongMap(missing));
        List<Song> songs = new ArrayList<>();
        // Ids found in neither source are dropped, so the list can be shorter than the id array.
        // Example: ids [4, 8, 9], where the library has 4 and the songs table has 9, gives [4, 9].
        for (long id : ids) {
            if (found.containsKey(id)) {
                songs.add(found.get(id));
            }
        }
        return songs;
    }

    /**
     * The stored songs with these ids.
     */
    public Map<Long, Song> getSongMap(List<Long> ids) {
        // LinkedHashMap keeps the order of ids. Each id gets its own query, and an id with no
        // stored row is left out of the map.
        Map<Long, Song> songs = new LinkedHashMap<>();
        for (Long id : ids) {
            try (Cursor cursor = getReadableDatabase().query("songs", null, "_id = ?",
                    new String[]{String.valueOf(id)}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    // A null projection returns the columns in table order: 0 _id, 1 title, 2
                    // artist, 3 album, 4 album_id, 5 duration, 6 path, 7 size. type (8) and
                    // cover_url (9) are set on the song afterwards.
                    Song song = new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                            cursor.getLong(4), cursor.getLong(5), cursor.getString(6), cursor.getLong(7));
                    song.setType(cursor.getInt(8));
                    song.setCoverUrl(cursor.getString(9));
                    songs.put(id, song);
                }
            }
        }
        return songs;
    }

    public void saveSong(Song song) {
        ContentValues values = new ContentValues();
        values.put("_id", song.getId());
        values.put("title", song.getTitle());
        values.put("artist", song.getArtist());
        values.put("album", song.getAlbum());
        values.put("album_id", song.getAlbumId());
        values.put("duration", song.getDuration());
        values.put("path", song.getPath());
        values.put("size", song.getSize());
        values.put("type", song.getType());
        values.put("cover_url", song.getCoverUrl());
        // CONFLICT_REPLACE means saving an id that is already stored overwrites its row, so a song
        // played again keeps one row with its latest values.
        getWritableDatabase().insertWithOnConflict("songs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
