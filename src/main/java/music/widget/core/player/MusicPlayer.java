package music.widget.core.player;

import android.content.Context;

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

    Context getContext();

    String getPackageName();

    String getTitle();

    String getArtist();

    String getAlbum();

    long getAlbumId();

    long getSongId();

    long getAudioId();

    boolean isFavorite(long songId);

    /** The mode as a PlayModeEnum code, 1 to 6. */
    int getPlayMode();

    long getDuration();

    long getMusicDuration();

    long getMaxProgress();

    long getPosition();

    long getCurrentPosition();

    long getProgress();

    /** Where the song's cover is read from. */
    Object getAlbumArtUri(long songId, long albumId);

    /** Whether a broadcast with this action means the widgets must redraw. */
    boolean isUpdateAction(String action);

    boolean isWidgetAction(String action);

    /** The action of a tap on a row of the list widget. */
    String getListClickAction();

    /** Plays the queue's row that was tapped. */
    void clickListItem(int position, long audioId);
}
