/*
 * Keeps the sort orders of the song, artist, album and folder lists in one lazily created
 * instance, with MediaStore columns as defaults. load reads all four from SharedPrefs; each setter
 * updates memory and storage together. getSortType maps the folder order to the numeric type that
 * the folder list uses.
 */
package app.musicplayer.support;

import android.content.Context;
import android.provider.MediaStore;

/**
 * The chosen sort orders of the library lists (songs, artists, albums, folders), kept in the
 * app's preferences. Each order is what the list's query sorts by.
 */
public class SettingsStore {
    private static SettingsStore instance;
    private String songSort = MediaStore.Audio.Media.TITLE_KEY;
    private String artistSort = MediaStore.Audio.Artists.ARTIST_KEY;
    private String albumSort = MediaStore.Audio.Albums.ALBUM_KEY;
    private String folderSort = MediaStore.Audio.Media.DATA;

    /**
     * Synchronized so threads that call it at once share one instance.
     */
    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    /**
     * Replaces all four orders, using the same defaults as the field initializers when nothing is
     * stored.
     */
    public void load(Context context) {
        songSort = (String) SharedPrefs.get(context, "song_sort", MediaStore.Audio.Media.TITLE_KEY);
        artistSort = (String) SharedPrefs.get(context, "artist_sort", MediaStore.Audio.Artists.ARTIST_KEY);
        albumSort = (String) SharedPrefs.get(context, "album_sort", MediaStore.Audio.Albums.ALBUM_KEY);
        folderSort = (String) SharedPrefs.get(context, "folder_sort", MediaStore.Audio.Media.DATA);
    }

    public String getSongSort() {
        return songSort;
    }

    public void setSongSort(Context context, String sort) {
        songSort = sort;
        SharedPrefs.put(context, "song_sort", sort);
    }

    public String getArtistSort() {
        return artistSort;
    }

    public void setArtistSort(Context context, String sort) {
        artistSort = sort;
        SharedPrefs.put(context, "artist_sort", sort);
    }

    public String getAlbumSort() {
        return albumSort;
    }

    public void setAlbumSort(Context context, String sort) {
        albumSort = sort;
        SharedPrefs.put(context, "album_sort", sort);
    }

    public String getFolderSort() {
        return folderSort;
    }

    public void setFolderSort(Context context, String sort) {
        folderSort = sort;
        SharedPrefs.put(context, "folder_sort", sort);
    }

    /**
     * The order of the song lists.
     */
    public String getSortOrder() {
        // Same value as getSongSort.
        return songSort;
    }

    /**
     * How the folder list is sorted: 0 by path, 1 by song count.
     */
    public int getSortType() {
        // Only the exact value "songCount" selects 1: with folderSort "songCount" the folder list
        // is ordered by count, and any other value, including DATA, gives 0.
        return "songCount".equals(folderSort) ? 1 : 0;
    }
}
