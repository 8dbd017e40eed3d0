package model;

/**
 * A playlist row: a stored playlist or one of the virtual lists, with its song count.
 */
public class Playlist2 {
    private long id;
    private String name;
    private int count;
    private long[] songIds = new long[0];
    private boolean checked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSongIds(long[] songIds) {
        this.songIds = songIds;
    }

    /**
     * The songs already in the playlist, left out when offering songs to add.
     */
    public long[] getExcludedIds() {
        return songIds;
    }
}
