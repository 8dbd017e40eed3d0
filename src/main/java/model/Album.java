/*
 * An immutable album record: the getters return the id, title, artist and song count exactly as
 * given to the constructor, with no checks on nulls or negative counts.
 */
package model;

/**
 * An album of the library: title, artist and number of songs.
 */
public class Album {
    private final long id;
    private final String title;
    private final String artist;
    private final int count;

    public Album(long id, String title, String artist, int count) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.count = count;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public int getCount() {
        return count;
    }
}
