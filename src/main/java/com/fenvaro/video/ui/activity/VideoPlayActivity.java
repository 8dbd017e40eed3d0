/*
 * Drives the shared PlayerUtils from the screen: the buttons call it, and it calls back through
 * Listener, which this screen registers only between onStart and onStop, as it does the
 * half-second seek bar refresh. Going to a floating window or to the background sets that mode on
 * the player before the screen finishes, which keeps onDestroy from releasing it.
 */
package com.fenvaro.video.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenvaro.coplayer.player.view.VideoView;
import com.fenvaro.video.service.VideoPlayBackgroundService;
import com.fenvaro.video.ui.widget.player.PlayerUtils;

import kx.music.equalizer.player.pro.R;
import player.controls.VideoControlsFragment;
import videomedia.MediaInfo;

/**
 * The video player screen: the current video of the player's list, its title, a seek bar and
 * previous, play/pause and next buttons.
 */
public class VideoPlayActivity extends AppCompatActivity implements PlayerUtils.Listener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerUtils player;
    private VideoView videoView;
    private TextView titleView;
    private SeekBar seekBar;
    private ImageView playButton;
    /**
     * True while the user drags the seek bar, so the timed refresh doesn't move the thumb under
     * the finger.
     */
    private boolean seeking;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (!seeking) {
                seekBar.setProgress(player.getCurrentPosition());
            }
            // Reposts itself every 500 ms until onStop removes it.
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        player = PlayerUtils.getInstance(this);
        videoView = findViewById(R.id.video_play_view);
        titleView = findViewById(R.id.video_play_title);
        seekBar = findViewById(R.id.video_play_seek);
        playButton = findViewById(R.id.video_play_toggle);
        playButton.setOnClickListener(v -> {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.play();
            }
        });
        findViewById(R.id.video_play_previous).setOnClickListener(v -> player.previous());
        findViewById(R.id.video_play_next).setOnClickListener(v -> player.next());
        // Opens the loop controls sheet, laid out for landscape when the screen is in landscape.
        findViewById(R.id.video_play_loop).setOnClickListener(v -> VideoControlsFragment.Companion
                .newInstance(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                .show(getSupportFragmentManager(), VideoControlsFragment.Companion.getTAG()));
        findViewById(R.id.video_play_floating).setOnClickListener(v -> {
            // The floating window draws over other apps, which the user allows in the settings.
            if (!Settings.canDrawOverlays(this)) {
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                return;
            }
            player.showFloatingWindow();
            finish();
        });
        // The sound goes on without the picture, with a notification to control it.
        findViewById(R.id.video_play_background).setOnClickListener(v -> {
            player.setBackgroundPlay(true);
            ContextCompat.startForegroundService(this, new Intent(this, VideoPlayBackgroundService.class));
            finish();
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                // The seek happens once, on release, to the thumb's position in the same units as
                // getDuration.
                player.seekTo(bar.getProgress());
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While the screen is stopped no listener is set, so on coming back the calls below bring
        // it up to date.
        player.setListener(this);
        videoView.setPlayer(player.getPlayer());
        // Pulls the state now, as changes made while stopped were not reported.
        onChanged();
        // An error raised while no screen listened is kept in isFailed and shown here.
        if (player.isFailed()) {
            onError();
        }
        handler.post(progress);
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.setListener(null);
        handler.removeCallbacks(progress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the view from the engine, as the player singleton outlives the screen.
        videoView.setPlayer(null);
        // Leaving the screen ends the video, unless it goes on in a floating window or in the
        // background.
        if (isFinishing() && !player.isFloatingPlaying() && !player.isBackgroundPlay()) {
            // isFinishing is false on a configuration change, so a rotation doesn't end the video.
            player.release();
        }
    }

    @Override
    public void onChanged() {
        MediaInfo info = player.getMediaInfo();
        titleView.setText(info == null ? null : info.getTitle());
        // Max and progress share the player's units, so the bar's full width is the whole video.
        seekBar.setMax(player.getDuration());
        seekBar.setProgress(player.getCurrentPosition());
        // The icon shows the action a tap takes: pause while playing, play otherwise.
        playButton.setImageResource(player.isPlaying() ? R.drawable.ic_notify_pause : R.drawable.ic_notify_play);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        videoView.setVideoSize(width, height);
    }

    @Override
    public void onError() {
        Toast.makeText(this, R.string.video_play_failed, Toast.LENGTH_SHORT).show();
    }
}
