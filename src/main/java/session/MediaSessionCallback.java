package session;

/**
 * What remote controls read from the player and the commands they send it.
 */
public interface MediaSessionCallback {
    String getTitle();

    String getArtist();

    void onNext();

    String getMusicInfoAction();

    void onTogglePlay();

    boolean isPlaying();

    String getPlayStateAction();
}
