/*
 * An artist record that is immutable apart from albumCount, which only the four-argument
 * constructor sets.
 */
package model;

/**
 * An artist of the library with the number of their songs.
 */
public class Artist {
    private final long id;
    private final String name;
    private final int count;
    /**
     * Stays 0 when the three-argument constructor is used.
     */
    private int albumCount;

    public Artist(long id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    /**
     * The order differs from the three-argument form: albumCount comes before count.
     */
    public Artist(long id, String name, int albumCount, int count) {
        this(id, name, count);
        this.albumCount = albumCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    /**
     * Same value as getCount: both read the song count.
     */
    public int getTrackCount() {
        return count;
    }
}
