package kx.music.equalizer.player.model;

/**
 * A row of the playlist page: id (-1 recently added), name and song count.
 */
public class Playlist {
    public long id;
    private String name;
    private int length;

    public Playlist(long id, String name, int length) {
        this.id = id;
        this.name = name;
        this.length = length;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
