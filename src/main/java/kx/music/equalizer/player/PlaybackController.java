/*
 * Reads and drives the app's shared player state: song fields through PlayerController, timing
 * through the running MusicService instance. Every PlaybackController therefore acts on the same
 * player. With no current song, ids are -1 and names are null. With no running service, position
 * is -1 and duration is 0.
 */
package kx.music.equalizer.player;

import android.os.IBinder;
import android.os.RemoteException;

import app.mediasession.PlayerController;
import com.fenvaro.musicplayer8.service.MusicService;
import model.Song;

/**
 * The lock screen's handle on the player service, bound through MediaUtils.bindToService; it acts
 * on the service through PlayerController.
 */
public class PlaybackController {

    public static class MusicServiceStub {
        /**
         * The binder is ignored; each call returns a new controller that works on the shared
         * state.
         */
        public static PlaybackController asInterface(IBinder binder) {
            return new PlaybackController();
        }
    }

    public boolean isPlaying() throws RemoteException {
        return PlayerController.isPlaying();
    }

    public void pause() throws RemoteException {
        // Toggles only while playing, so calling pause when already paused does not start
        // playback.
        if (PlayerController.isPlaying()) {
            PlayerController.togglePlay();
        }
    }

    public void play() throws RemoteException {
        PlayerController.playCurrent();
    }

    public void next() throws RemoteException {
        PlayerController.skipTrack(true);
    }

    public void previous() throws RemoteException {
        PlayerController.skipTrack(false);
    }

    public long getAlbumId() throws RemoteException {
        Song song = PlayerController.getCurrentSong();
        return song == null ? -1 : song.getAlbumId();
    }

    /**
     * The playing position in ms; -1 while the service is not running.
     */
    public long position() throws RemoteException {
        MusicService service = MusicService.getInstance();
        return service == null ? -1 : service.getPosition();
    }

    public long duration() throws RemoteException {
        MusicService service = MusicService.getInstance();
        // Duration falls back to 0, while position falls back to -1.
        return service == null ? 0 : service.getDuration();
    }

    public String getTrackName() throws RemoteException {
        Song song = PlayerController.getCurrentSong();
        return song == null ? null : song.getTitle();
    }

    public String getArtistName() throws RemoteException {
        Song song = PlayerController.getCurrentSong();
        return song == null ? null : song.getArtist();
    }

    public long getAudioId() throws RemoteException {
        Song song = PlayerController.getCurrentSong();
        return song == null ? -1 : song.getId();
    }
}
