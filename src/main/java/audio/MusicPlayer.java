/*
 * Wraps one MediaPlayer behind a prepared flag that every control method checks first. prepare
 * resets the player and loads the file synchronously, and it is synchronized with release. Each
 * transition goes to the single listener as a STATE_ code.
 */
package audio;

import android.media.MediaPlayer;

/**
 * Plays one audio file through android.media.MediaPlayer and tells its listener of each change.
 * Calls before a successful prepare, or after release, do nothing.
 */
public class MusicPlayer {
    public static final int STATE_ERROR = -1;
    public static final int STATE_PREPARED = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_COMPLETED = 4;

    private final MediaPlayer player = new MediaPlayer();
    private PlayerListener listener;
    /**
     * Volatile because prepare can run off the main thread while the control methods read the flag
     * from another thread.
     */
    private volatile boolean prepared;

    public MusicPlayer() {
        // Completion counts as a play-state change, so a listener can reset its play control when
        // the song ends.
        player.setOnCompletionListener(mp -> notifyState(STATE_COMPLETED, true));
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the file; a file that can't be played leaves the player unprepared.
     */
    public synchronized void prepare(String path) {
        try {
            // Cleared first, so the controls ignore the player while it resets and loads, and the
            // flag stays false if loading throws.
            prepared = false;
            player.reset();
            player.setDataSource(path);
            // Blocks until the file is loaded.
            player.prepare();
            prepared = true;
            notifyState(STATE_PREPARED, false);
        } catch (Exception e) {
            // Any exception, such as a bad path, reports STATE_ERROR with playStateChanged false
            // and leaves the player unprepared.
            notifyState(STATE_ERROR, false);
        }
    }

    public void play() {
        if (prepared && !player.isPlaying()) {
            player.start();
            notifyState(STATE_PLAYING, true);
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
            notifyState(STATE_PAUSED, true);
        }
    }

    public synchronized void release() {
        // Cleared before release, so later control calls skip the released MediaPlayer.
        prepared = false;
        player.release();
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int currentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int duration() {
        return prepared ? player.getDuration() : 0;
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        }
    }

    public void setVolume(float volume) {
        if (prepared) {
            player.setVolume(volume, volume);
        }
    }

    private void notifyState(int state, boolean playStateChanged) {
        // With no listener set, state changes are dropped.
        if (listener != null) {
            listener.onPlayerStateChanged(this, state, playStateChanged);
        }
    }
}
