package kx.music.equalizer.player.model;

/**
 * An image of the device's gallery: its MediaStore id and file path.
 */
public class ImageItem {
    private long id;
    private String path;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
