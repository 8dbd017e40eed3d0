package audio;

/**
 * Told of each state change of a MusicPlayer; playStateChanged is true when it started or stopped
 * playing.
 */
public interface PlayerListener {
    void onPlayerStateChanged(MusicPlayer player, int state, boolean playStateChanged);
}
