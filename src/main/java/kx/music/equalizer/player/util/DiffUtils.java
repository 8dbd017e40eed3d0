/*
 * Builds the rows of the song, search, folder and playlist pages from MediaStore and the app's
 * list loader, and filters songs by a case-insensitive title match. Song loads go through query,
 * which maps cursor rows to Music, and then through filter, which applies the text query. diff,
 * diffTracks and diffPlaylists compare an old and a new load by id, so a page can apply only the
 * added or removed rows.
 */
package kx.music.equalizer.player.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.music.artwork.MediaStoreHelper;
import app.store.MediaListLoader;
import kx.music.equalizer.player.MediaUtils;
import kx.music.equalizer.player.MyApplication;
import kx.music.equalizer.player.model.FolderItem;
import kx.music.equalizer.player.model.Music;
import kx.music.equalizer.player.model.Playlist;
import kx.music.equalizer.player.model.SearchItem;
import kx.music.equalizer.player.pro.R;
import model.Album;
import model.Artist;
import model.Playlist2;
import model.Song;

/**
 * Loads the list pages' rows from the library and finds what changed between two loads.
 */
public class DiffUtils {
    /**
     * Column order matters: query reads the cursor by these positions (0 is the id, 7 the size),
     * in the order the Song constructor takes them.
     */
    private static final String[] SONG_COLUMNS = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE};

    private static ArrayList<Music> query(Context context, String selection, String[] args) {
        ArrayList<Music> songs = new ArrayList<>();
        // Results are sorted by title. The resolver may return a null cursor; try-with-resources
        // skips closing a null resource, and the loop guard then yields an empty list.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                SONG_COLUMNS, selection, args, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                songs.add(new Music(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getLong(4), cursor.getLong(5), cursor.getString(6), cursor.getLong(7))));
            }
        }
        return songs;
    }

    /**
     * The songs whose title holds the query (all when it is empty).
     */
    private static ArrayList<Music> filter(List<? extends Song> songs, String query) {
        ArrayList<Music> result = new ArrayList<>();
        // Lower-casing both sides with Locale.ROOT makes the match case-insensitive and
        // independent of the device language. For example, the query "Love" keeps both "Lovely
        // Day" and "Glove".
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        for (Song song : songs) {
            // Songs with a null title are dropped unless the query is empty. Items that are
            // already Music are reused; others are wrapped in a new copy.
            if (q.isEmpty() || (song.getTitle() != null && song.getTitle().toLowerCase(Locale.ROOT).contains(q))) {
                result.add(song instanceof Music ? (Music) song : new Music(song));
            }
        }
        return result;
    }

    /**
     * The songs of one folder that match the query.
     */
    public static ArrayList<Music> loadSongs(Context context, String folder, String query, boolean force) {
        return filter(MediaUtils.loadTracks(context, folder), query);
    }

    /**
     * The songs of a playlist ("recentlyadded" or its id), an album or an artist (ids as text), or
     * all songs, that match the query.
     */
    public static ArrayList<Music> queryTracks(Context context, String playlist, String album, String artist,
                                               String query, boolean force) {
        // The checks run in the order playlist, album, artist, so only the first non-empty one
        // applies. A playlist that is not "recentlyadded" must be a decimal id, or Long.parseLong
        // throws NumberFormatException.
        if (!TextUtils.isEmpty(playlist)) {
            if ("recentlyadded".equals(playlist)) {
                return filter(MediaListLoader.recentlyAddedItems(context), query);
            }
            return filter(MediaListLoader.loadItemsForId(context, Long.parseLong(playlist)), query);
        }
        if (!TextUtils.isEmpty(album)) {
            return filter(query(context, MediaStore.Audio.Media.ALBUM_ID + "=?", new String[]{album}), query);
        }
        if (!TextUtils.isEmpty(artist)) {
            return filter(query(context, MediaStore.Audio.Media.ARTIST_ID + "=?", new String[]{artist}), query);
        }
        // With none of the three given, every audio row the resolver returns is loaded.
        return filter(query(context, null, null), query);
    }

    public static ArrayList<Music> getRecentlyAddedTracks(String query) {
        return queryTracks(MyApplication.getInstance(), "recentlyadded", null, null, query, false);
    }

    public static ArrayList<Music> getPlaylistTracks(String playlistId, String query) {
        return queryTracks(MyApplication.getInstance(), playlistId, null, null, query, false);
    }

    public static String getPlaylistName(String playlistId) {
        return MediaStoreHelper.getPlaylist(MyApplication.getInstance(), Long.parseLong(playlistId)).getName();
    }

    public static String getAlbumName(String albumId) {
        ArrayList<Music> songs = query(MyApplication.getInstance(), MediaStore.Audio.Media.ALBUM_ID + "=?", new String[]{albumId});
        // The album name is taken from the first song in title order; an id with no songs gives an
        // empty string.
        return songs.isEmpty() ? "" : songs.get(0).getAlbum();
    }

    public static String getArtistName(String artistId) {
        ArrayList<Music> songs = query(MyApplication.getInstance(), MediaStore.Audio.Media.ARTIST_ID + "=?", new String[]{artistId});
        return songs.isEmpty() ? "" : songs.get(0).getArtist();
    }

    /**
     * What changed from the old list to the new one, by song id. When the new list is longer: the
     * added songs at their indices in the new list. Otherwise: the removed songs, each at the index
     * it has once the ones before it are removed, so they can be removed in turn.
     */
    public static LinkedHashMap<Integer, Music> diff(ArrayList<Music> oldList, ArrayList<Music> newList) {
        // Worked example of a removal: old is [A,B,C,D] and new is [A,C]. Here from is old and
        // other holds A and C. B at i=1 maps to 1 and bumps removedBefore; D at i=3 maps to 3-1=2.
        // Removing index 1 and then index 2 from old leaves [A,C].
        LinkedHashMap<Integer, Music> changes = new LinkedHashMap<>();
        // Equal sizes take the removal branch, so a list where one song was swapped for another
        // reports only the old song.
        boolean added = newList.size() > oldList.size();
        List<Music> from = added ? newList : oldList;
        Set<Long> other = new HashSet<>();
        for (Music music : added ? oldList : newList) {
            other.add(music.getId());
        }
        int removedBefore = 0;
        for (int i = 0; i < from.size(); i++) {
            if (!other.contains(from.get(i).getId())) {
                // Keys come out in ascending order because i only grows, and the LinkedHashMap
                // keeps that order for callers that walk it.
                changes.put(added ? i : i - removedBefore++, from.get(i));
            }
        }
        return changes;
    }

    /**
     * The same changes as diff, as song id to index.
     */
    public static LinkedHashMap<Long, Integer> diffTracks(ArrayList<Music> oldList, ArrayList<Music> newList) {
        LinkedHashMap<Long, Integer> changes = new LinkedHashMap<>();
        for (Map.Entry<Integer, Music> change : diff(oldList, newList).entrySet()) {
            // A song id that appears twice among the changes keeps a single entry holding the
            // later index, since put overwrites.
            changes.put(change.getValue().getId(), change.getKey());
        }
        return changes;
    }

    public static LinkedHashMap<Long, Integer> diffPositions(ArrayList<Music> oldList, ArrayList<Music> newList) {
        return diffTracks(oldList, newList);
    }

    /**
     * Songs, artists and albums whose title or name holds the query.
     */
    public static ArrayList<SearchItem> querySearchItems(Context context, String query) {
        ArrayList<SearchItem> items = new ArrayList<>();
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        // Songs come from the full library through filter. An empty query therefore returns every
        // song, and also every artist and album, because contains of an empty string is true.
        for (Music music : filter(query(context, null, null), query)) {
            items.add(new SearchItem(music));
        }
        List<Album> albums = MediaStoreHelper.getAlbums(context, MediaStore.Audio.Albums.ALBUM);
        // Counts albums per artist name; for example, three albums credited to one name give it 3.
        // An artist with no album under that exact name gets 0.
        Map<String, Integer> albumCounts = new HashMap<>();
        for (Album album : albums) {
            albumCounts.put(album.getArtist(), albumCounts.containsKey(album.getArtist()) ? albumCounts.get(album.getArtist()) + 1 : 1);
        }
        for (Artist artist : MediaStoreHelper.getArtists(context, MediaStore.Audio.Artists.ARTIST)) {
            if (artist.getName() != null && artist.getName().toLowerCase(Locale.ROOT).contains(q)) {
                Integer count = albumCounts.get(artist.getName());
                // The artist is rebuilt with that album count as the third constructor argument,
                // keeping its id, name and own count.
                items.add(new SearchItem(new Artist(artist.getId(), artist.getName(), count == null ? 0 : count, artist.getCount())));
            }
        }
        for (Album album : albums) {
            if (album.getTitle() != null && album.getTitle().toLowerCase(Locale.ROOT).contains(q)) {
                items.add(new SearchItem(album));
            }
        }
        return items;
    }

    /**
     * The folders holding songs, with their song counts.
     */
    public static ArrayList<FolderItem> loadFolders(Context context) {
        ArrayList<FolderItem> folders = new ArrayList<>();
        // Each entry of getAllPlaylists becomes one folder row, built from its name, path and
        // count.
        for (model.Playlist folder : MediaStoreHelper.getAllPlaylists(context)) {
            folders.add(new FolderItem(folder.getName(), folder.getPath(), folder.getCount()));
        }
        return folders;
    }

    /**
     * The playlist page's rows: recently added (id -1), then the stored playlists.
     */
    public static ArrayList<Playlist> loadPlaylists(Context context) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        // The recently added row is always first, with id -1. Its count loads the whole recently
        // added list just to size it.
        playlists.add(new Playlist(-1, context.getString(R.string.recentlyadded), getTrackCount(context)));
        for (Playlist2 list : MediaStoreHelper.getPlaylists(context)) {
            playlists.add(new Playlist(list.getId(), list.getName(), list.getCount()));
        }
        return playlists;
    }

    /**
     * As diffTracks, for playlists by id.
     */
    public static LinkedHashMap<Long, Integer> diffPlaylists(ArrayList<Playlist> oldList, ArrayList<Playlist> newList) {
        LinkedHashMap<Long, Integer> changes = new LinkedHashMap<>();
        boolean added = newList.size() > oldList.size();
        List<Playlist> from = added ? newList : oldList;
        Set<Long> other = new HashSet<>();
        for (Playlist playlist : added ? oldList : newList) {
            other.add(playlist.getId());
        }
        int removedBefore = 0;
        for (int i = 0; i < from.size(); i++) {
            if (!other.contains(from.get(i).getId())) {
                // Unlike diff, the keys here are playlist ids and the values are indices, computed
                // the same way as in diff.
                changes.put(from.get(i).getId(), added ? i : i - removedBefore++);
            }
        }
        return changes;
    }

    public static int getPlaylistLength(Context context, long playlistId) {
        return MediaListLoader.loadItemsForId(context, playlistId).size();
    }

    /**
     * How many songs were added recently.
     */
    public static int getTrackCount(Context context) {
        return MediaListLoader.recentlyAddedItems(context).size();
    }
}
