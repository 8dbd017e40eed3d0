package kx.music.equalizer.player.model;

import model.Song;

/**
 * A track in the lists MyApplication shares between screens: a song of the library.
 */
public class Music extends Song {

    public Music(Song song) {
        super(song.getId(), song.getTitle(), song.getArtist(), song.getAlbum(), song.getAlbumId(),
                song.getDuration(), song.getPath(), song.getSize());
    }
}
