package playqueue;

import java.util.ArrayList;
import java.util.List;

import model.Song;

/**
 * The songs to play and the index of the current one.
 */
public class PlayQueue {
    private final List<Song> songs;
    private int index;

    public PlayQueue(List songs, int index) {
        this.songs = new ArrayList<Song>(songs);
        this.index = index;
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void setSongs(List songs) {
        List<Song> copy = new ArrayList<Song>(songs);
        this.songs.clear();
        this.songs.addAll(copy);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Null when the queue is empty or the index lies outside it.
     */
    public Song getCurrentSong() {
        if (index < 0 || index >= songs.size()) {
            return null;
        }
        return songs.get(index);
    }
}
