package listener;

/**
 * Told when a song's cover has changed, and whether it came from the network.
 */
public interface PlaybackListener {
    void onCoverUpdate(boolean fromNet, long trackId, String albumCover, int width, int height);
}
