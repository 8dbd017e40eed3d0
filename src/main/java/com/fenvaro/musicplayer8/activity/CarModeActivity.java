/*
 * Drives a car-mode screen whose views are refreshed from PlayerController when one of four
 * playback broadcasts arrives, and whose CarModeView button callbacks are forwarded back to
 * PlayerController. setupViews creates the progress handler, then finds the views and draws the
 * current song, then registers the receiver. ProgressHandler polls MusicService once a second and
 * stops rescheduling when the service reports it is not playing. Every song or play-state refresh
 * restarts that loop. onDestroy unregisters the receiver and drops any pending progress message.
 */
package com.fenvaro.musicplayer8.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.library.CarModeView;
import com.fenvaro.marquee.MarqueeSweepGradientView;
import com.fenvaro.marquee.MarqueeHelper;
import app.fragment.PlayQueueFragment;
import kx.music.equalizer.player.util.DeviceUtils;
import com.fenvaro.musicplayer8.service.MusicService;
import app.mediasession.PlayerController;
import com.google.android.gms.ads.AdView;

import jp.wasabeef.glide.transformations.BlurTransformation;
import model.Song;
import app.db.PlaylistUtils;
import artwork.ArtUrlBuilder;

import java.lang.ref.WeakReference;

import kx.music.equalizer.player.pro.R;

/**
 * Full-screen driving view that mirrors playback state pushed by broadcasts and sends user taps to
 * PlayerController.
 */
public class CarModeActivity extends BasePlayerActivity implements CarModeView.OnCarModeListener {
    private ImageView defaultBackground;
    private ImageView coverBackground;
    private CarModeView carModeView;
    private MarqueeSweepGradientView marqueeView;
    private FrameLayout adContainer;
    private AdView adView;
    private ProgressHandler progressHandler;
    /**
     * Each action triggers one targeted refresh; only UPDATE_MUSIC_INFO redraws everything, and
     * any other action is ignored.
     */
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kx.music.equalizer.player.UPDATE_MUSIC_INFO".equals(action)) {
                // Update the song info when metadata changes
                updateMusicInfo();
            } else if ("kx.music.equalizer.player.UPDATE_PLAY_STATE".equals(action)) {
                // Update the play state when play state changes
                updatePlayState();
            } else if ("kx.music.equalizer.player.UPDATE_PLAY_MODE".equals(action)) {
                // Update the play mode when play mode changes
                updatePlayMode();
            } else if ("kx.music.equalizer.player.UPDATE_PLAYLIST".equals(action)) {
                // Update the favorite icon when playlist changed
                updateFavorite();
            }
        }
    };

    /**
     * Passes PlayerController's mode through when it is 0 to 3 and maps any other value to 0, so
     * CarModeView only receives 0 to 3; for example, a mode of 5 is shown as mode 0.
     */
    private int getPlayMode() {
        if (PlayerController.getPlayMode() == 0) {
            return 0;
        } else if (PlayerController.getPlayMode() == 1) {
            return 1;
        } else if (PlayerController.getPlayMode() == 2) {
            return 2;
        } else if (PlayerController.getPlayMode() == 3) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * The four actions match the branches in playbackReceiver. The receiver stays registered until
     * onDestroy, so broadcasts are also handled while the activity is paused.
     */
    private void registerPlaybackReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_MUSIC_INFO");
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_PLAY_STATE");
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_PLAY_MODE");
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_PLAYLIST");
        registerReceiver(playbackReceiver, intentFilter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_car_mode;
    }

    @Override
    protected void setupViews() {
        // Must run before initViews: initViews calls updateMusicInfo, which posts the first
        // progress message only when progressHandler is non-null, so reversing the order would
        // skip the initial progress draw.
        progressHandler = new ProgressHandler(CarModeActivity.this);
        initViews();
        registerPlaybackReceiver();
    }

    private void initViews() {
        defaultBackground = findViewById(R.id.iv_bg_default);
        coverBackground = findViewById(R.id.iv_bg_cover);
        carModeView = findViewById(R.id.car_mode_view);
        marqueeView = findViewById(R.id.marquee_view);

        // The default cover is drawn blurred on its own background view, so something is shown
        // even when no song is current and updateMusicInfo returns early.
        loadCover(defaultBackground, CarModeView.getDefaultAlbumCover());
        carModeView.setOnCarModeListener(this);
        updateMusicInfo();
    }

    /**
     * Skips the Glide request once the activity is finishing or destroyed, because a late
     * broadcast can still reach this method. Both backgrounds use the same blur, radius 10 and
     * sampling 10.
     */
    private void loadCover(ImageView imageView, Object model) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Glide.with(CarModeActivity.this)
                .load(model)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(10, 10)))
                .into(imageView);
    }

    /**
     * Favorite state is whether the current song's id is in a playlist according to PlaylistUtils.
     * Nothing changes if the view is missing or no song is current.
     */
    private void updateFavorite() {
        Song song = PlayerController.getCurrentSong();
        if (carModeView != null && song != null) {
            carModeView.setFavorite(PlaylistUtils.isSongInPlaylist(CarModeActivity.this, song.getId()));
        }
    }

    private void updateMusicInfo() {
        Song song = PlayerController.getCurrentSong();
        // With no current song nothing is refreshed, and the progress loop is not restarted
        // either.
        if (song == null) return;

        String cover = ArtUrlBuilder.build(CarModeActivity.this, song.getId(), song.getAlbumId());
        loadCover(coverBackground, cover);

        if (carModeView != null) {
            carModeView.setSongInfo(song.getTitle(), song.getArtist());
            carModeView.setPlaying(PlayerController.isPlaying());
            carModeView.setPlayMode(getPlayMode());
            carModeView.setFavorite(PlaylistUtils.isSongInPlaylist(CarModeActivity.this, song.getId()));
        }

        MarqueeHelper.updatePlayState(CarModeActivity.this, marqueeView, PlayerController.isPlaying());

        // Removing any pending message 0 before sending a new one keeps a single one-second chain;
        // without it, each refresh would start an extra chain and the service would be polled
        // several times per second.
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
            progressHandler.sendEmptyMessage(0);
        }
    }

    private void updatePlayMode() {
        if (carModeView != null) {
            carModeView.setPlayMode(getPlayMode());
        }
    }

    private void updatePlayState() {
        if (carModeView != null) {
            carModeView.setPlaying(PlayerController.isPlaying());
        }
        // Same restart as in updateMusicInfo: when paused, the handler draws the position once and
        // does not reschedule.
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
            progressHandler.sendEmptyMessage(0);
        }
        MarqueeHelper.updatePlayState(CarModeActivity.this, marqueeView, PlayerController.isPlaying());
    }

    @Override
    protected void refreshUi() {
        updateMusicInfo();
    }

    @Override
    public void onViewClick(View v, int vId) {
        // no-op
    }

    @Override
    public void onFavoriteClick() {
        // The icon is not changed here; updateFavorite redraws it when an UPDATE_PLAYLIST
        // broadcast arrives.
        PlayerController.toggleFavorite();
    }

    @Override
    public void onPlayModeClick(int playMode) {
        // The playMode argument is ignored: PlayerController picks the next mode, and the view
        // changes only when an UPDATE_PLAY_MODE broadcast arrives.
        PlayerController.switchPlayMode();
    }

    @Override
    public void onQueueClick() {
        if (DeviceUtils.isClickAllowed()) {
            PlayQueueFragment.newCarModeInstance(true).show(getSupportFragmentManager(), "QueueDialogFragment");
        }
    }

    @Override
    public void onPlayPauseClick() {
        PlayerController.playOrPause();
    }

    @Override
    public void onNextClick() {
        PlayerController.skip(true);
    }

    @Override
    public void onPrevClick() {
        PlayerController.skip(false);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs the marquee with the current play state each time the screen returns to the
        // foreground.
        MarqueeHelper.updatePlayState(this, marqueeView, PlayerController.isPlaying());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is printed and the rest of the teardown still runs.
        try {
            unregisterReceiver(playbackReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dropping message 0 ends the one-second chain, so no poll touches the views after
        // destruction.
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
        }

        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
    }

    // Refreshes the playback progress every second while playing
    private static class ProgressHandler extends Handler {
        /**
         * Held weakly so that a delayed message does not keep a destroyed activity alive;
         * handleMessage returns early once the reference is cleared.
         */
        private WeakReference activityRef;

        public ProgressHandler(CarModeActivity activity) {
            // Bound to the main looper so that setProgress always runs on the UI thread.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CarModeActivity activity = (CarModeActivity) activityRef.get();
            if (activity == null) {
                return;
            }

            if (msg.what == 0) {
                if (MusicService.getInstance() != null) {
                    // Position and duration are cast to int and passed in the service's own units.
                    // If MusicService has no instance, nothing is drawn and the chain ends.
                    int pos = (int) MusicService.getInstance().getPosition();
                    int duration = (int) MusicService.getInstance().getDuration();
                    if (activity.carModeView != null) {
                        activity.carModeView.setProgress(pos, duration);
                    }
                    // Reschedules only while playing: a message handled at 0 s posts the next for
                    // 1 s, and so on. After a pause, the last message draws once and posts nothing
                    // until updatePlayState or updateMusicInfo restarts it.
                    if (MusicService.getInstance().isPlaying()) {
                        if (activity.progressHandler != null) {
                            activity.progressHandler.sendEmptyMessageDelayed(0, 1000L);
                        }
                    }
                }
            }
        }
    }
}
