/*
 * Holds one of three kinds of result, fixed by the constructor used; the type code tells which
 * getter returns the value.
 */
package kx.music.equalizer.player.model;

import model.Album;
import model.Artist;

/**
 * A search result: a song (type 0), an artist (1) or an album (2).
 */
public class SearchItem {
    /**
     * Only the field matching the type is set; the other two getters return null, so callers
     * switch on getType first.
     */
    private final int type;
    private Music music;
    private Artist artist;
    private Album album;

    public SearchItem(Music music) {
        type = 0;
        this.music = music;
    }

    public SearchItem(Artist artist) {
        type = 1;
        this.artist = artist;
    }

    public SearchItem(Album album) {
        type = 2;
        this.album = album;
    }

    public int getType() {
        return type;
    }

    public Music getMusic() {
        return music;
    }

    public Artist getArtist() {
        return artist;
    }

    public Album getAlbum() {
        return album;
    }
}
