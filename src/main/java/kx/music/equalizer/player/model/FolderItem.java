package kx.music.equalizer.player.model;

/**
 * A folder holding songs: its last path segment, its path and its song count.
 */
public class FolderItem {
    private final String name;
    private final String path;
    private final int trackCount;

    public FolderItem(String name, String path, int trackCount) {
        this.name = name;
        this.path = path;
        this.trackCount = trackCount;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getTrackCount() {
        return trackCount;
    }
}
