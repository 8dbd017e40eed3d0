/*
 * Adapts MusicService to the widget library's MusicPlayer interface. register creates the adapter,
 * installs it in PlayerManager, listens for the player update broadcasts and posts a first redraw;
 * unregister undoes these steps. Each received broadcast schedules one updateWidgets run on the
 * main looper, and that run pushes an update intent to each provider that has widgets placed. The
 * getters read the current song from PlayerController and read timing and state from the service.
 * The control methods forward to one or the other.
 */
package com.fenvaro.musicplayer8.service;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fenvaro.musicplayer8.widget.Widget2x2;
import com.fenvaro.musicplayer8.widget.Widget3x3;
import com.fenvaro.musicplayer8.widget.Widget4x1;
import com.fenvaro.musicplayer8.widget.Widget4x3List;
import com.fenvaro.musicwidgetlib.utils.PlayModeEnum;
import com.fenvaro.musicwidgetlib.utils.PlayerManager;
import com.fenvaro.musicwidgetlib.widget.Widget2x2Transparent;
import com.fenvaro.musicwidgetlib.widget.Widget4x1Transparent;
import com.fenvaro.musicwidgetlib.widget.Widget4x1White;
import com.fenvaro.musicwidgetlib.widget.Widget4x4Grid;
import com.fenvaro.musicwidgetlib.widget.Widget4x4List;

import java.util.Arrays;
import java.util.List;

import app.db.PlaylistUtils;
import app.mediasession.PlayerController;
import app.music.artwork.MediaStoreHelper;
import model.Song;
import music.widget.core.player.MusicPlayer;
import widget.WidgetBroadcaster;

/**
 * The player service as the home-screen widgets see it. While the service runs it is the widget
 * player, and each song, state, mode or favourite change redraws every widget.
 */
public class ServiceWidgetPlayer implements MusicPlayer {
    /**
     * Serves both as the receiver's filter and as the set isUpdateAction accepts, so the two
     * always match.
     */
    private static final List<String> UPDATE_ACTIONS = Arrays.asList(
            "kx.music.equalizer.player.UPDATE_MUSIC_INFO",
            "kx.music.equalizer.player.UPDATE_PLAY_STATE",
            "kx.music.equalizer.player.UPDATE_PLAY_MODE",
            "kx.music.equalizer.player.UPDATE_PLAYLIST",
            "kx.music.equalizer.player.UPDATE_COVER",
            WidgetBroadcaster.ACTION_PLAY_STATE);
    private static final String LIST_CLICK = "kx.music.equalizer.player.WIDGET_LIST_CLICK";
    /** PlayModeEnum codes of the service's modes 0 list, 1 list cycle, 2 single cycle, 3 random. */
    private static final int[] MODE_CODES = {PlayModeEnum.NoReapeatAndNoShuffle.getCode(),
            PlayModeEnum.ReapeatAndNoShuffle.getCode(), PlayModeEnum.ReapeatOneAndNoShuffle.getCode(),
            PlayModeEnum.NoReapeatAndShuffle.getCode()};

    private final MusicService service;
    /**
     * Posts redraws to the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            updateWidgets();
        }
    };
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One redraw for a burst of changes, after the broadcasts are handled.
            handler.removeCallbacks(update);
            handler.post(update);
        }
    };

    /**
     * Private, so instances come only from register, which also wires them up.
     */
    private ServiceWidgetPlayer(MusicService service) {
        this.service = service;
    }

    /**
     * Makes the service the widget player and draws the widgets.
     */
    static ServiceWidgetPlayer register(MusicService service) {
        ServiceWidgetPlayer player = new ServiceWidgetPlayer(service);
        PlayerManager.getInstance().setPlayer(player, MusicService.class);
        IntentFilter filter = new IntentFilter();
        for (String action : UPDATE_ACTIONS) {
            filter.addAction(action);
        }
        // API 33 and later take the not-exported flag explicitly; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            service.registerReceiver(player.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            service.registerReceiver(player.receiver, filter);
        }
        // The first draw, so widgets show the current song without waiting for a broadcast.
        player.handler.post(player.update);
        return player;
    }

    void unregister() {
        // Drops a pending redraw so that none runs after the receiver is gone.
        handler.removeCallbacks(update);
        service.unregisterReceiver(receiver);
        // Clears PlayerManager only if it still holds this instance, so a player registered later
        // is left in place.
        if (PlayerManager.getInstance().getPlayer() == this) {
            PlayerManager.getInstance().setPlayer(null, null);
        }
    }

    /**
     * Hands each kind of placed widget the update that redraws it; the list widget also reloads
     * the queue.
     */
    void updateWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(service);
        AppWidgetProvider[] widgets = {Widget2x2.getInstance(), Widget3x3.getInstance(), Widget4x1.getInstance(),
                Widget4x3List.getInstance(), Widget4x4Grid.getInstance(), Widget4x4List.getInstance(),
                Widget2x2Transparent.getInstance(), Widget4x1Transparent.getInstance(), Widget4x1White.getInstance()};
        for (AppWidgetProvider widget : widgets) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(service, widget.getClass()));
            // Providers with no placed widgets are skipped. Each update is handed over by calling
            // onReceive directly, not by sending a broadcast.
            if (ids != null && ids.length > 0) {
                widget.onReceive(service, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
            }
        }
        // Runs even when no list widget is placed.
        Widget4x4List.getInstance().notifyUpdateListView();
    }

    private Song song() {
        return PlayerController.getCurrentSong();
    }

    @Override
    public boolean isPlaying() {
        return service.isPlaying();
    }

    @Override
    public void play() {
        service.resumePlayback();
    }

    @Override
    public void pause() {
        service.pausePlayback();
    }

    @Override
    public void playNext() {
        PlayerController.skipTrack(true);
    }

    @Override
    public void playPrevious() {
        PlayerController.skipTrack(false);
    }

    @Override
    public void switchPlayMode() {
        service.togglePlayMode();
    }

    @Override
    public void toggleFavorite() {
        service.toggleFavorite();
    }

    @Override
    public Context getContext() {
        return service;
    }

    @Override
    public String getPackageName() {
        return service.getPackageName();
    }

    @Override
    public String getTitle() {
        // Returns null when there is no current song; the numeric getters below return 0 instead.
        return song() != null ? song().getTitle() : null;
    }

    @Override
    public String getArtist() {
        return song() != null ? song().getArtist() : null;
    }

    @Override
    public String getAlbum() {
        return song() != null ? song().getAlbum() : null;
    }

    @Override
    public long getAlbumId() {
        return song() != null ? song().getAlbumId() : 0;
    }

    @Override
    public long getSongId() {
        return song() != null ? song().getId() : 0;
    }

    @Override
    public long getAudioId() {
        // Audio id and song id are the same value here.
        return getSongId();
    }

    @Override
    public boolean isFavorite(long songId) {
        // A song counts as a favourite when PlaylistUtils.isSongInPlaylist finds it; the call
        // passes only the song id.
        return PlaylistUtils.isSongInPlaylist(service, songId);
    }

    @Override
    public int getPlayMode() {
        int mode = service.getPlayMode();
        // Maps service modes 0 to 3 to widget codes, and any other mode falls back to
        // MODE_CODES[0]. Example: mode 2 gives the single-cycle code, and mode 7 gives
        // MODE_CODES[0].
        return mode >= 0 && mode < MODE_CODES.length ? MODE_CODES[mode] : MODE_CODES[0];
    }

    @Override
    public long getDuration() {
        return service.getDuration();
    }

    @Override
    public long getMusicDuration() {
        // Duration, music duration and max progress all return the service duration.
        return getDuration();
    }

    @Override
    public long getMaxProgress() {
        return getDuration();
    }

    @Override
    public long getPosition() {
        return service.getPosition();
    }

    @Override
    public long getCurrentPosition() {
        // Position, current position and progress all return the service position.
        return getPosition();
    }

    @Override
    public long getProgress() {
        return getPosition();
    }

    @Override
    public Object getAlbumArtUri(long songId, long albumId) {
        return MediaStoreHelper.getCoverUri(service, songId, albumId, 0);
    }

    @Override
    public boolean isUpdateAction(String action) {
        return UPDATE_ACTIONS.contains(action);
    }

    @Override
    public boolean isWidgetAction(String action) {
        // Widget actions and update actions are the same set here.
        return isUpdateAction(action);
    }

    @Override
    public String getListClickAction() {
        return LIST_CLICK;
    }

    /**
     * Plays the queue from the tapped row, if the queue still holds that song there.
     */
    @Override
    public void clickListItem(int position, long audioId) {
        List<Song> queue = PlayerController.getSongList();
        // A tapped row plays only if the queue still has the same id at that index. Example: a tap
        // on row 3 plays only when queue item 3 still has the given audioId; otherwise, or on a
        // null queue or out-of-range position, nothing happens.
        if (queue != null && position >= 0 && position < queue.size() && queue.get(position).getId() == audioId) {
            PlayerController.playAt(position);
        }
    }
}
