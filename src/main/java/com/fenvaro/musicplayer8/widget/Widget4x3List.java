/*
 * Builds a 4x3 home-screen widget on BaseWidget. updateViews sets the click targets, the current
 * song's text and cover, the play button image and a queue list, and updateProgress fills the
 * progress bar. getInstance returns the single shared instance that ServiceWidgetPlayer uses to
 * push updates. The queue rows come from MyPlaylistWidgetService, and a row tap goes as a
 * broadcast to Widget4x4List with the current widget player's list-click action.
 */
package com.fenvaro.musicplayer8.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.fenvaro.musicbase.activity.WidgetOnePixelActivity;
import com.fenvaro.musicplayer8.service.MusicService;
import com.fenvaro.musicwidgetlib.utils.PlayerManager;
import com.fenvaro.musicwidgetlib.widget.MyPlaylistWidgetService;
import com.fenvaro.musicwidgetlib.widget.Widget4x4List;

import app.mediasession.PlayerController;
import app.music.artwork.MediaStoreHelper;
import kx.music.equalizer.player.MainActivity;
import kx.music.equalizer.player.pro.R;
import lib.core.music.widget.BaseWidget;
import model.Song;

/**
 * 4x3 window: the song and its buttons above the play queue; a row of the queue plays it.
 */
public class Widget4x3List extends BaseWidget {

    /**
     * Created lazily in the synchronized getInstance, so concurrent callers get one shared
     * instance.
     */
    private static Widget4x3List instance;

    public static synchronized Widget4x3List getInstance() {
        if (instance == null) {
            instance = new Widget4x3List();
        }
        return instance;
    }

    @Override
    protected void updateProgress(Context context, RemoteViews remoteViews) {
        // Without a running service the bar is left unchanged.
        if (MusicService.getInstance() != null) {
            // Duration sets the bar's maximum and position sets its value; both are cast from long
            // to int.
            remoteViews.setProgressBar(R.id.widget_progress, (int) MusicService.getInstance().getDuration(),
                    (int) MusicService.getInstance().getPosition(), false);
        }
    }

    @Override
    protected void updateViews(Context context, RemoteViews remoteViews) {
        // A tap anywhere on the layout opens MainActivity, while the three buttons send their
        // actions through WidgetOnePixelActivity.
        remoteViews.setOnClickPendingIntent(R.id.widget_layout, getActivityPendingIntent(context, MainActivity.class));
        remoteViews.setOnClickPendingIntent(R.id.widget_prev, getActionPendingIntent(context, WidgetOnePixelActivity.class, "kx.music.equalizer.player.PREVIOUS_ACTION"));
        remoteViews.setOnClickPendingIntent(R.id.widget_play, getActionPendingIntent(context, WidgetOnePixelActivity.class, "kx.music.equalizer.player.PLAY_ACTION"));
        remoteViews.setOnClickPendingIntent(R.id.widget_next, getActionPendingIntent(context, WidgetOnePixelActivity.class, "kx.music.equalizer.player.NEXT_ACTION"));
        Song song = PlayerController.getCurrentSong();
        // With no current song, the title, artist and cover keep whatever they showed before.
        if (song != null) {
            remoteViews.setTextViewText(R.id.widget_title, song.getTitle());
            remoteViews.setTextViewText(R.id.widget_subtitle, song.getArtist());
            setCoverImage(context, remoteViews, R.id.widget_cover,
                    MediaStoreHelper.getCoverUri(context, song.getId(), song.getAlbumId(), 0), R.drawable.default_cover, 100);
        }
        // The button image follows the play state read at update time.
        remoteViews.setImageViewResource(R.id.widget_play,
                PlayerController.isPlaying() ? R.drawable.widget_button03 : R.drawable.widget_button03_play);
        // The queue, as the list widget shows it; a tapped row goes to the list widget's handler.
        remoteViews.setRemoteAdapter(R.id.widget_list, new Intent(context, MyPlaylistWidgetService.class));
        // The row template is set only while a widget player is installed, since its action comes
        // from that player; otherwise rows get no tap intent.
        if (PlayerManager.getInstance().getPlayer() != null) {
            Intent rowClick = new Intent(context, Widget4x4List.class)
                    .setAction(PlayerManager.getInstance().getPlayer().getListClickAction());
            // FLAG_MUTABLE lets each row's fill-in intent add its extras to this template, and
            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing one.
            remoteViews.setPendingIntentTemplate(R.id.widget_list, PendingIntent.getBroadcast(context, 3, rowClick,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_4x3_list;
    }
}
