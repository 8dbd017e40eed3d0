package music.widget.core.player;

/**
 * The player as the widgets see it.
 */
public interface MusicPlayer {
    boolean isPlaying();

    void play();

    void pause();

    void playNext();

    void playPrevious();

    void switchPlayMode();

    void toggleFavorite();
}
