/*
 * Draws the 3x3 home-screen widget through BaseWidget's hooks. updateViews does a full render: it
 * binds click intents for the body, play-mode, previous, play, next and favorite buttons, then
 * fills in title, artist, cover, progress, the play-mode icon, the play/pause icon and the
 * favorite state. updateProgress refreshes only the progress bar. Both paths read PlayerController
 * and the MusicService singleton, and both end with setupCommonViews. getInstance provides one
 * shared instance.
 */
package com.fenvaro.musicplayer8.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.fenvaro.musicbase.activity.WidgetOnePixelActivity;
import com.fenvaro.musicplayer8.service.MusicService;

import app.mediasession.PlayerController;
import app.music.artwork.MediaStoreHelper;
import kx.music.equalizer.player.MainActivity;
import lib.core.music.widget.BaseWidget;
import model.Song;

import kx.music.equalizer.player.pro.R;

/**
 * @description: 3x3窗口
 */
public class Widget3x3 extends BaseWidget {

    /**
     * volatile, together with the second null check in getInstance, makes a thread that skips the
     * lock see the fully built instance.
     */
    private static volatile Widget3x3 instance;

    /**
     * Double-checked locking: the outer check avoids the lock once the instance exists, and the
     * inner check stops a second thread that was waiting on the lock from creating another one.
     */
    public static Widget3x3 getInstance() {
        if (instance == null) {
            synchronized (Widget3x3.class) {
                if (instance == null) {
                    instance = new Widget3x3();
                }
            }
        }
        return instance;
    }

    /**
     * 更新进度条
     */
    @Override
    protected void updateProgress(Context context, RemoteViews remoteViews) {
        // Returns before any drawing, including setupCommonViews, when either argument is null.
        if (context == null || remoteViews == null) {
            return;
        }

        // 播放进度
        if (MusicService.getInstance() != null) {
            // Position and duration come from the same service call site; with no service instance
            // the bar keeps whatever it showed before.
            int progress = (int) MusicService.getInstance().getPosition();
            remoteViews.setProgressBar(R.id.widget_progress, (int) MusicService.getInstance().getDuration(), progress, false);
        }
        setupCommonViews(context, remoteViews);
    }

    @Override
    protected void updateViews(Context context, RemoteViews remoteViews) {
        if (context == null || remoteViews == null) {
            return;
        }

        // 窗口点击逻辑
        remoteViews.setOnClickPendingIntent(R.id.widget_layout, getActivityPendingIntent(context, MainActivity.class));
        // Every button routes its action string through WidgetOnePixelActivity, and the widget
        // body opens MainActivity.
        remoteViews.setOnClickPendingIntent(R.id.widget_mode, getActionPendingIntent(context, WidgetOnePixelActivity.class, "kx.music.equalizer.player.CHANGE_PLAY_MODE"));
        remoteViews.setOnClickPendingIntent(R.id.widget_prev, getActionPendingIntent(context, WidgetOnePixelActivity.class, "kx.music.equalizer.player.PREVIOUS_ACTION"));
        remoteViews.setOnClickPendingIntent(R.id.widget_play, getActionPendingIntent(context, WidgetOnePixelActivity.class, "kx.music.equalizer.player.PLAY_ACTION"));
        remoteViews.setOnClickPendingIntent(R.id.widget_next, getActionPendingIntent(context, WidgetOnePixelActivity.class, "kx.music.equalizer.player.NEXT_ACTION"));
        remoteViews.setOnClickPendingIntent(R.id.widget_favorite, getActionPendingIntent(context, WidgetOnePixelActivity.class, "kx.music.equalizer.player.ADD_TO_FAVORITE"));

        // 当前状态的歌曲
        Song songInfo = PlayerController.getCurrentSong();
        // If no song is current, the text and cover are not set in this pass.
        if (songInfo != null) {
            remoteViews.setTextViewText(R.id.widget_title, songInfo.getTitle());
            remoteViews.setTextViewText(R.id.widget_subtitle, songInfo.getArtist());
            // The cover falls back to default_cover when the URI yields nothing usable.
            setCoverImage(context, remoteViews, R.id.widget_cover, MediaStoreHelper.getCoverUri(context, songInfo.getId(), songInfo.getAlbumId(), 0), R.drawable.default_cover, 100);
        }

        // 播放进度
        if (MusicService.getInstance() != null) {
            int progress = (int) MusicService.getInstance().getPosition();
            remoteViews.setProgressBar(R.id.widget_progress, (int) MusicService.getInstance().getDuration(), progress, false);
        }

        // 播放模式
        int playMode = PlayerController.getPlayMode();
        // Play modes 0 to 3 choose the list, list-cycle, single-cycle and random icons; any other
        // value leaves the mode image as it was.
        switch (playMode) {
            case 0: {
                remoteViews.setImageViewResource(R.id.widget_mode, R.drawable.widget_button01_list);
                break;
            }
            case 1: {
                remoteViews.setImageViewResource(R.id.widget_mode, R.drawable.widget_button01_list_cycle);
                break;
            }
            case 2: {
                remoteViews.setImageViewResource(R.id.widget_mode, R.drawable.widget_button01_single_cycle);
                break;
            }
            case 3: {
                remoteViews.setImageViewResource(R.id.widget_mode, R.drawable.widget_button01_random);
                break;
            }
        }

        // 播放或暂停
        remoteViews.setImageViewResource(R.id.widget_play,
                PlayerController.isPlaying() ? R.drawable.widget_button03 : R.drawable.widget_button03_play);

        // 是否收藏
        remoteViews.setImageViewResource(R.id.widget_favorite,
                PlayerController.isFavorite(context) ? R.drawable.widget_button05_on : R.drawable.widget_button05);

        // Runs last, after all widget-specific views are set.
        setupCommonViews(context, remoteViews);
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_3x3;
    }
}
