package com.fenvaro.video.ui.widget.player;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import lib.core.player.engine.VideoPlayer;
import videomedia.MediaInfo;

/**
 * The app's video player: the list being played, its current video and the engine playing it.
 * There is one, shared by the player screen and whatever starts it.
 */
public class PlayerUtils implements VideoPlayer.Listener {
    /**
     * The screen that shows the player.
     */
    public interface Listener {
        /** The video, its state or its length changed. */
        void onChanged();

        void onVideoSizeChanged(int width, int height);

        /** The current video can't be played. */
        void onError();
    }

    private static PlayerUtils instance;
    private final Context context;
    private final List<MediaInfo> mediaItems = new ArrayList<>();
    private int currentIndex;
    private VideoPlayer player;
    private Listener listener;

    private PlayerUtils(Context context) {
        this.context = context;
    }

    public static synchronized PlayerUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerUtils(context.getApplicationContext());
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Plays the list from the video at the index.
     */
    public void setPlaylist(List<MediaInfo> videos, int index) {
        mediaItems.clear();
        mediaItems.addAll(videos);
        setCurrentIndex(index);
    }

    public List<MediaInfo> getMediaItems() {
        return mediaItems;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Opens the video at the index of the list and plays it.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
        getPlayer().open(context, mediaItems.get(index).getPath());
        changed();
    }

    public MediaInfo getMediaInfo() {
        return currentIndex < mediaItems.size() ? mediaItems.get(currentIndex) : null;
    }

    /**
     * Plays the next video of the list; false at its end.
     */
    public boolean next() {
        if (currentIndex + 1 >= mediaItems.size()) {
            return false;
        }
        setCurrentIndex(currentIndex + 1);
        return true;
    }

    /**
     * Plays the previous video of the list; false at its start.
     */
    public boolean previous() {
        if (currentIndex <= 0) {
            return false;
        }
        setCurrentIndex(currentIndex - 1);
        return true;
    }

    public void play() {
        getPlayer().start();
        changed();
    }

    public void pause() {
        getPlayer().pause();
        changed();
    }

    public void seekTo(int position) {
        getPlayer().seekTo(position);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /**
     * The engine, made when first needed.
     */
    public VideoPlayer getPlayer() {
        if (player == null) {
            player = new VideoPlayer();
            player.setListener(this);
        }
        return player;
    }

    /**
     * Stops playing and frees the engine; the list is forgotten.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        mediaItems.clear();
        currentIndex = 0;
    }

    @Override
    public void onPrepared(VideoPlayer player) {
        changed();
    }

    @Override
    public void onVideoSizeChanged(VideoPlayer player, int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onCompletion(VideoPlayer player) {
        if (!next()) {
            changed();
        }
    }

    @Override
    public void onError(VideoPlayer player) {
        if (listener != null) {
            listener.onError();
        }
    }

    private void changed() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    // The video library's calls (the recent list).

    /** The player shows no floating window. */
    public boolean isWindowMode() {
        return false;
    }

    /** The player plays no video in the background. */
    public boolean isBackgroundMode() {
        return false;
    }

    public MediaInfo getCurrentVideo() {
        return getMediaInfo();
    }

    public void resume() {
        play();
    }

    /** Records when the video was played, for the recent list. */
    public void updatePlayTime(MediaInfo video, Long time) {
        com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase database =
                com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase.getInstance(context);
        database.getQueryExecutor().execute(() -> {
            video.lastWatchTime = time;
            database.videoDao().update(video);
        });
    }
}
