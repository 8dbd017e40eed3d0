/*
 * Sets up the screen for the media CastMediaManager holds and the device RendererManager holds: it
 * builds a renderer controller whose state and error callbacks write into the state text, hands it
 * to the screen's lifecycle, casts the file and starts it at once. The seek bar works in whole
 * seconds of the file's length read from its metadata, and the stop button only finishes the
 * screen. Launcher passes the theme choice in.
 */
package com.fenvaro.ui.cast.ui.activity.controller;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.renderer.MediaRendererController;
import kotlin.Unit;
import kx.music.equalizer.player.pro.R;
import renderer.RendererManager;
import session.CastMediaManager;

/**
 * Plays the chosen media on the picked device: play/pause, seek, stop and the volume keys go to the
 * device, and the play state it reports shows here. Leaving the screen stops the device.
 */
public class MediaControllerActivity extends AppCompatActivity {
    public static final Launcher launcher = new Launcher(MediaControllerActivity.class);

    private MediaRendererController controller;
    private TextView stateView;

    /**
     * Opens a controller screen; a null themeDark keeps its default theme.
     */
    public static final class Launcher {
        private final Class<? extends Activity> screen;

        Launcher(Class<? extends Activity> screen) {
            this.screen = screen;
        }

        public void start(AppCompatActivity activity, Boolean themeDark) {
            Intent intent = new Intent(activity, screen);
            if (themeDark != null) {
                // Only put when given, so the screen's read falls back to false and keeps its
                // default theme.
                intent.putExtra("theme_dark", themeDark.booleanValue());
            }
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the views are inflated
        // with it.
        if (getIntent().getBooleanExtra("theme_dark", false)) {
            setTheme(com.google.android.material.R.style.Theme_MaterialComponents);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_controller);
        // The media must be set before the screen opens; its title and path are read here.
        CastMediaManager.Media media = CastMediaManager.instance.getCurrentMedia();
        stateView = findViewById(R.id.cast_state);
        ((TextView) findViewById(R.id.cast_title)).setText(media.title);
        ((TextView) findViewById(R.id.cast_device)).setText(RendererManager.instance.getDevice().getName());

        controller = new MediaRendererController.PlayerBuilder().configure(callbacks -> {
            // Cast because configure hands over the callbacks untyped; each callback returns Unit,
            // as the Kotlin function types they implement require.
            MediaRendererController.PlayerCallbacks events = (MediaRendererController.PlayerCallbacks) callbacks;
            events.setTransportCallback(state -> {
                stateView.setText(state.toString());
                return Unit.INSTANCE;
            });
            events.setErrorCallback(message -> {
                stateView.setText(message.toString());
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        }).build();
        // Added before casting so the controller gets the screen's lifecycle events from here on.
        getLifecycle().addObserver(controller);
        controller.castFile(media.path);
        controller.play();

        findViewById(R.id.cast_play_pause).setOnClickListener(v -> controller.togglePlayPause());
        findViewById(R.id.cast_stop).setOnClickListener(v -> finish());
        SeekBar seekBar = findViewById(R.id.cast_seek);
        // Max in seconds: a 215000 ms file gives 215; a file whose length can't be read gives 0.
        seekBar.setMax((int) (durationOf(media.path) / 1000));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seconds back to ms, multiplied as long so large positions can't overflow int:
                // progress 90 seeks to 90000.
                controller.seekTo(seekBar.getProgress() * 1000L);
            }
        });
    }

    // The volume keys step the device's volume instead of the phone's.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the phone's own volume stays unchanged.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            controller.increaseVolume();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            controller.decreaseVolume();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // The media's length in ms, 0 when it can't be read.
    private static long durationOf(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Released in every case; release can itself throw, and that must not replace the
                // value already returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
