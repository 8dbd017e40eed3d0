package model;

/**
 * An artist of the library with the number of their songs.
 */
public class Artist {
    private final long id;
    private final String name;
    private final int count;

    public Artist(long id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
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
}
