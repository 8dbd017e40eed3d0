package info;

import android.widget.ImageView;

import java.util.List;

import model.Song;

/**
 * What the player service offers the lyric window and the other player views: the current song
 * and its progress, the broadcast actions that announce changes, and the player's commands.
 */
public interface MusicInfoProvider {
    Song getCurrentSong();

    String getCurrentTitle();

    boolean isFavorite();

    boolean isAudioPlaying();

    boolean isPlayerPlaying();

    long getTotalDuration();

    int getPlayingIndex();

    long getCurrentProgress();

    int getPlayMode();

    void applyEffect(int progress);

    String getMusicInfoAction();

    String getMusicChangedAction();

    String getPlayStateAction();

    String getPlayStateChangedAction();

    String getPlaylistAction();

    void loadArtwork(ImageView imageView, long songId, long albumId);

    int getSessionId();

    long getTrackDuration();

    void togglePlay();

    void switchTrack(boolean isNext);

    long getPlaybackPosition();

    void seekToPosition(long positionMs);

    void openMainActivity();

    void openApp();

    void onLyricWindowLocked();

    void onLyricWindowClosed();

    void onFavoriteClick();

    void onPlayModeClick();

    void skip(boolean isNext);

    List getPlayingList();

    void playList(List list, int pos);

    void onPlayPauseClick();

    void sendPlaybackNotification();

    List getPlaylistSongs();

    List getRecentList();

    List getAllSongs();
}
