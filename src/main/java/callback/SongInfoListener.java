package callback;

/**
 * Told whether a song's tags were written, and the new values.
 */
public interface SongInfoListener {
    void onSongInfoUpdated(boolean ok, long mediaId, String title, String album, String artist);
}
