package kx.music.equalizer.player;

import android.os.IBinder;
import android.os.RemoteException;

import app.mediasession.PlayerController;
import model.Song;

/**
 * The lock screen's handle on the player service, bound through MediaUtils.bindToService; it acts
 * on the service through PlayerController.
 */
public class PlaybackController {

    public static class MusicServiceStub {
        public static PlaybackController asInterface(IBinder binder) {
            return new PlaybackController();
        }
    }

    public boolean isPlaying() throws RemoteException {
        return PlayerController.isPlaying();
    }

    public void pause() throws RemoteException {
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
}
