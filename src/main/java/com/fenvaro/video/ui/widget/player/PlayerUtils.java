package com.fenvaro.video.ui.widget.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvaro.coplayer.player.view.VideoView;
import com.fenvaro.coplayer.render.CoTextureView;
import com.fenvaro.coplayer.window.FloatingWindow;
import com.fenvaro.coplayer.window.FloatingWindowListener;
import com.fenvaro.coplayer.window.WindowConfig;
import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.service.VideoPlayBackgroundService;
import com.fenvaro.videoplayer.LoopModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.media.video.data.executor.AppExecutors;
import app.media.video.util.PreferenceUtils;
import kx.music.equalizer.player.pro.R;
import lib.core.player.engine.VideoPlayer;
import player.PlayerDataStoreKt;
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
    private final Map<Long, MediaInfo> rows = new ConcurrentHashMap<>();
    private int currentIndex;
    private VideoPlayer player;
    private Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean floatingPlaying;
    private FloatingWindow floatingWindow;
    private VideoView floatingView;
    private boolean backgroundPlay;
    private boolean failed;

    /** While a video plays, brings it back to the loop's start once it reaches the loop's end. */
    private final Runnable loopCheck = new Runnable() {
        @Override
        public void run() {
            LoopModel loop = LoopModel.getInstance();
            if (isPlaying() && loop.isActive()
                    && (loop.getMediaInfo() == null || loop.getMediaInfo() == getMediaInfo())
                    && getCurrentPosition() >= loop.getEndPosition()) {
                seekTo(loop.getStartPosition());
            }
            handler.postDelayed(this, 100);
        }
    };

    private PlayerUtils(Context context) {
        this.context = context;
    }

    public static synchronized PlayerUtils getInstance(Context context) {
        // One player for the application (a test's new application gets its own).
        if (instance == null || instance.context != context.getApplicationContext()) {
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
        saveProgress();
        currentIndex = -1;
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
        saveProgress();
        currentIndex = index;
        failed = false;
        // The stored row is read after any write of it that is already queued.
        long id = mediaItems.get(index).getId();
        new AppExecutors().ioExecutor().execute(() -> {
            MediaInfo row = MediaDatabase.getInstance(context).videoDao().getVideo(id);
            if (row != null) {
                rows.put(id, row);
            }
        });
        getPlayer().open(context, mediaItems.get(index).getPath());
        changed();
    }

    /**
     * The list as rows of the video database, which the background service writes: the stored
     * row where the current video has one.
     */
    public List<MediaInfo> getVideos() {
        List<MediaInfo> videos = new ArrayList<>();
        for (MediaInfo info : mediaItems) {
            MediaInfo row = rows.get(info.getId());
            videos.add(row != null ? row : info);
        }
        return videos;
    }

    /** The folder of the current video, kept with the last played video. */
    public String getCurrentFolder() {
        MediaInfo info = getMediaInfo();
        return info == null || info.getPath() == null ? null : new File(info.getPath()).getParent();
    }

    /** The current video could not be played (also before a screen listened). */
    public boolean isFailed() {
        return failed;
    }

    public int getPosition() {
        return getCurrentPosition();
    }

    /**
     * Keeps where the current video is as its last played position, and it as the last played
     * video.
     */
    public void saveProgress() {
        MediaInfo info = getMediaInfo();
        if (info == null || player == null || player.getDuration() == 0) {
            return;
        }
        // A video played to its end starts from the beginning next time.
        int position = getCurrentPosition() < player.getDuration() ? getCurrentPosition() : 0;
        PreferenceUtils.getInstance(context).put("position_" + info.getPath(), position);
        setLastPlayVideo(info);
    }

    public void setLastPlayVideo(MediaInfo video) {
        PreferenceUtils.getInstance(context).put("last_play", video.getId());
        PlayerDataStoreKt.saveLastPlayed(context, video);
    }

    public long getLastPlayId() {
        return PreferenceUtils.getInstance(context).getLong("last_play", -1);
    }

    public boolean isFloatingPlaying() {
        return floatingPlaying;
    }

    public void setFloatingPlaying(boolean floatingPlaying) {
        this.floatingPlaying = floatingPlaying;
    }

    /**
     * Goes on playing in a small window over other apps, which the finger drags; its close button
     * ends the video. Needs the overlay permission.
     */
    public void showFloatingWindow() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels * 3 / 5;
        floatingView = new VideoView(context, new CoTextureView(context));
        floatingWindow = new FloatingWindow(context, floatingView,
                new WindowConfig(width, width * 9 / 16, metrics.widthPixels - width, metrics.heightPixels / 4));
        ImageView close = new ImageView(context);
        close.setId(R.id.video_floating_close);
        close.setImageResource(R.drawable.ar_close);
        close.setContentDescription(context.getString(R.string.video_floating_close));
        close.setOnClickListener(v -> floatingWindow.close());
        int size = (int) (32 * metrics.density);
        floatingWindow.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        floatingWindow.setOnFloatingWindowListener(new FloatingWindowListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onClose() {
                floatingPlaying = false;
                floatingView.setPlayer(null);
                floatingView = null;
                floatingWindow = null;
                release();
            }
        });
        floatingView.setPlayer(getPlayer());
        floatingView.setVideoSize(player.getVideoWidth(), player.getVideoHeight());
        floatingPlaying = true;
    }

    public boolean isBackgroundPlay() {
        return backgroundPlay;
    }

    public void setBackgroundPlay(boolean backgroundPlay) {
        this.backgroundPlay = backgroundPlay;
    }

    public MediaInfo getMediaInfo() {
        return currentIndex >= 0 && currentIndex < mediaItems.size() ? mediaItems.get(currentIndex) : null;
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
     * Stops playing and frees the engine; the list is forgotten and background play has ended.
     */
    public void release() {
        saveProgress();
        backgroundPlay = false;
        handler.removeCallbacks(loopCheck);
        if (player != null) {
            player.release();
            player = null;
        }
        mediaItems.clear();
        rows.clear();
        currentIndex = 0;
    }

    @Override
    public void onPrepared(VideoPlayer player) {
        MediaInfo info = getMediaInfo();
        if (info != null) {
            if (info.getDuration() == 0) {
                info.setDuration(player.getDuration());
            }
            // A video left part way plays on from where it was left.
            int position = PreferenceUtils.getInstance(context).getInt("position_" + info.getPath(), 0);
            if (position > 0 && position < player.getDuration()) {
                player.seekTo(position);
            }
        }
        handler.removeCallbacks(loopCheck);
        handler.post(loopCheck);
        changed();
    }

    @Override
    public void onVideoSizeChanged(VideoPlayer player, int width, int height) {
        if (floatingView != null) {
            floatingView.setVideoSize(width, height);
        }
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
        failed = true;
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

    /** The video plays on in the floating window. */
    public boolean isWindowMode() {
        return floatingPlaying;
    }

    /** The video plays on in the background, without its picture. */
    public boolean isBackgroundMode() {
        return backgroundPlay;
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

    // The video list's calls.

    public boolean isAudioServiceRunning() {
        return VideoPlayBackgroundService.getInstance() != null;
    }

    public void setPlaying(boolean playing) {
        if (player != null) {
            if (playing) {
                play();
            } else {
                pause();
            }
        }
    }

    /** Takes the videos out of the list; the current one, if taken out, leaves none current. */
    public void removeVideos(List<MediaInfo> videos) {
        MediaInfo current = getMediaInfo();
        for (MediaInfo video : videos) {
            for (int i = mediaItems.size() - 1; i >= 0; i--) {
                if (mediaItems.get(i).getId() == video.getId()) {
                    mediaItems.remove(i);
                }
            }
        }
        currentIndex = current == null ? -1 : mediaItems.indexOf(current);
    }

    public void renameVideo(MediaInfo video, String title) {
        for (MediaInfo item : mediaItems) {
            if (item.getId() == video.getId()) {
                item.setTitle(title);
            }
        }
    }

    public void clearLastPlayed() {
        PreferenceUtils.getInstance(context).put("last_play", -1L);
    }

    /** Back to no list, no window and no background play. */
    public void reset() {
        mediaItems.clear();
        currentIndex = 0;
        floatingPlaying = false;
        backgroundPlay = false;
    }

    public void closeFloatingWindow() {
        if (floatingWindow != null) {
            floatingWindow.close();
        }
    }
}
