package model;

/**
 * A folder that holds songs: its name, path and song count.
 */
public class Playlist {
    private final String name;
    private final String path;
    private final int count;

    public Playlist(String name, String path, int count) {
        this.name = name;
        this.path = path;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }
}
