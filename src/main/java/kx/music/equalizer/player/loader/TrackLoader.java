/*
 * Copies the player's current song list into new Music rows, keeping the player's order.
 */
package kx.music.equalizer.player.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.mediasession.PlayerController;
import com.fenvaro.musicplayer8.service.MusicService;
import kx.music.equalizer.player.model.Music;
import model.Song;

/**
 * Loads the now playing page's rows: the player's queue.
 */
public class TrackLoader {
    public static ArrayList<Music> loadQueue(Context context, MusicService service) {
        ArrayList<Music> queue = new ArrayList<>();
        // The service only gates the load: when it is null, or when the controller returns no
        // list, the result is an empty list, never null.
        List<Song> songs = service == null ? null : PlayerController.getSongList();
        if (songs != null) {
            for (Song song : songs) {
                queue.add(new Music(song));
            }
        }
        return queue;
    }
}
