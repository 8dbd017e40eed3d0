/*
 * Shows the music stream volume as a vertical seekbar, with a percentage label and a sound icon,
 * and turns user drags into system volume and boost changes. The constructor gets the audio and
 * vibrator services, inflates the layout, installs the seekbar listener, then syncs the bar from
 * the current stream volume. On API 19 and later the bar runs 0–200: 0–100 maps in proportion onto
 * the stream volume, and 101–200 holds the stream at its maximum while the amount above 100
 * becomes a boost level sent to MusicService and VolumeBoostUtils. The currentVolume field caches
 * the last stream level read or written, so setVolumeLevel can skip outside updates that leave the
 * system volume unchanged. A VolumeChangeListener hears about each user change and about each
 * touch release.
 */
package com.fenvaro.musicplayer8.ui.view;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvaro.musicplayer8.service.MusicService;

import androidx.core.content.ContextCompat;

import app.musicplayer.support.EffectSettings;
import lib.core.equalizer.util.VolumeBoostUtils;

import kx.music.equalizer.player.pro.R;

public class VolumeView extends FrameLayout {
    private TextView levelText;
    private EqVerticalSeekbar seekbar;
    private ImageView soundIcon;

    private AudioManager audioManager;
    private Context context;
    /**
     * Last stream volume this view read or set; setVolumeLevel compares against it to drop
     * non-user updates that bring no real change.
     */
    private int currentVolume;
    /**
     * When true the percentage is drawn on the seekbar itself and levelText is hidden; see
     * setShowFloatValue.
     */
    private boolean showFloatValue;

    private Vibrator vibrator;
    private VolumeChangeListener volumeChangeListener;

    public VolumeView(Context context) {
        this(context, null);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // initViews must run first, because the other two calls dereference seekbar.
        initViews();
        setupSeekbarListener();
        updateVolumeProgress();
    }

    /**
     * Maps the stream volume onto seekbar progress with integer division, e.g. volume 7 of max 15
     * gives 700 / 15 = 46. With boost, the stored boost level is shown only when the stream is at
     * its maximum, e.g. boost 30 gives progress 130. Nothing happens if the audio service is null.
     */
    private void updateVolumeProgress() {
        if (audioManager != null) {
            // The local shadows the field and is copied into it on the next line.
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            this.currentVolume = currentVolume;
            if (isBoostSupported()) {
                // progress above 100 stands for the boost level
                seekbar.setMax(200);
                if (currentVolume == maxVolume) {
                    int boostLevel = VolumeBoostUtils.getBoostLevel(context);
                    seekbar.setProgress(boostLevel + 100);
                } else {
                    int progress = ( currentVolume * 100 ) / maxVolume;
                    seekbar.setProgress(progress);
                }
            } else {
                seekbar.setMax(100);
                int progress = ( currentVolume * 100 ) / maxVolume;
                seekbar.setProgress(progress);
            }
        }
    }

    private void setupSeekbarListener() {
        seekbar.setOnProgressChangedListener(new EqVerticalSeekbar.OnProgressChangedListener() {
            @Override
            public void onStopTrackingTouch(EqVerticalSeekbar seekbar) {
                // On release the boost level is saved through VolumeBoostUtils, so a later
                // updateVolumeProgress can restore the position above 100; any release at 100 or
                // below clears it to 0.
                int progress = seekbar.getProgress();
                if (isBoostSupported()) {
                    if (progress > 100) {
                        VolumeBoostUtils.setBoostLevel(context, progress - 100);
                    }else {
                        VolumeBoostUtils.setBoostLevel(context, 0);
                    }
                }
                if (volumeChangeListener != null) {
                    volumeChangeListener.onVolumeProgressChanged(progress);
                }
            }

            @Override
            public void onTouchDisabled() {
            }

            @Override
            public void onProgressChanged(EqVerticalSeekbar seekBar, int progress, boolean fromUser) {
                // Label and icon refresh on every change, including programmatic ones; only
                // changes flagged fromUser touch the audio stream.
                if (showFloatValue) {
                    seekbar.setValue(progress + "%");
                }
                levelText.setText(progress + "%");
               // Above 100 the label turns accent-coloured with the boost icon; otherwise white,
               // with the mute icon at exactly 0.
               if (isBoostSupported() && progress > 100) {
                   levelText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                   soundIcon.setImageResource(R.drawable.eq_ic_sound_volume_boost);
               }else {
                   levelText.setTextColor(ContextCompat.getColor(context, R.color.white));
                   if (progress > 0) {
                       soundIcon.setImageResource(R.drawable.eq_ic_sound);
                   } else {
                       soundIcon.setImageResource(R.drawable.eq_ic_sound_mute);
                   }
               }

                if (fromUser) {
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if (isBoostSupported()) {
                        // In the boost range the stream is raised to its maximum first, then the
                        // excess goes to the service, e.g. progress 150 sets max volume and boost
                        // 50.
                        if (progress > 100) {
                            if (currentVolume < maxVolume) {
                                try {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                                    VolumeView.this.currentVolume = maxVolume;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (MusicService.getInstance() != null) {
                                MusicService.getInstance().setBoostLevel(progress - 100);
                            }
                        } else {
                            // Converts progress back to a stream step, e.g. progress 50 with max
                            // 15 gives 750 / 100 = 7.
                            int progressVolume = ( progress * maxVolume ) / 100;
                            // The volume is written only when the step changes, so moves within
                            // one step do not call setStreamVolume again.
                            if (currentVolume != progressVolume) {
                                try {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progressVolume, 0);
                                    // Updating the cache means a later setVolumeLevel call with
                                    // fromUser false that sees this same volume leaves the bar
                                    // alone.
                                    VolumeView.this.currentVolume = progressVolume;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Dropping back to 100 or below resets the service boost to 0.
                            if (MusicService.getInstance() != null) {
                                MusicService.getInstance().setBoostLevel(0);
                            }
                        }
                    } else {
                        int progressVolume = ( progress * maxVolume ) / 100;
                        if (currentVolume != progressVolume) {
                            try {
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progressVolume, 0);
                                VolumeView.this.currentVolume = progressVolume;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (EffectSettings.getInstance().isVibrationEnabled()) {
                        // Pattern {0, 15} means no delay and one 15 ms pulse; -1 means no repeat.
                        vibrator.vibrate(new long[] { 0, 15 }, -1);
                    }
                    if (volumeChangeListener != null) {
                        // Fired for each user-driven progress change, while
                        // onVolumeProgressChanged fires only on touch release.
                        volumeChangeListener.onUserVolumeChanged(progress);
                    }
                }
            }
        });
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.volume_view, this);
        levelText = findViewById(R.id.tv_level);
        seekbar = findViewById(R.id.seekbar);
        soundIcon = findViewById(R.id.iv_sound);
    }

    /**
     * The 0–200 boost range is used only from API level 19 on; below it the bar stays at 0–100.
     */
    private boolean isBoostSupported() {
        return Build.VERSION.SDK_INT >= 19;
    }

    /**
     * Moves the bar by 10 percentage points. The user flag is set only around this one setProgress
     * call and cleared right after.
     */
    public void adjustProgress(boolean isUpKey) {
        if (seekbar != null) {
            seekbar.setFromUser(true);
            if (isUpKey) {
                seekbar.setProgress(seekbar.getProgress() + 10);
            } else {
                seekbar.setProgress(seekbar.getProgress() - 10);
            }
            seekbar.setFromUser(false);
        }
    }

    /**
     * A user level is applied as given. Otherwise the bar moves only if the live stream volume
     * differs from the cached currentVolume, which is then updated. The caller supplies the
     * progress value, and it is not worked out from the stream here.
     */
    public void setVolumeLevel(int level, boolean fromUser) {
        if (seekbar != null) {
            if (fromUser) {
                seekbar.setProgress(level);
            } else if (audioManager != null) {
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (currentVolume != volume) {
                    currentVolume = volume;
                    seekbar.setProgress(level);
                }
            }
        }
    }

    public void setOnVolumeChangeListener(VolumeChangeListener listener) {
        this.volumeChangeListener = listener;
    }

    public void setShowFloatValue(boolean showFloatValue) {
        this.showFloatValue = showFloatValue;
        if (levelText != null) {
            // The label is hidden while the value is shown on the bar, so the percentage appears
            // in only one place.
            levelText.setVisibility(showFloatValue ? GONE : VISIBLE);
        }
    }

    /**
     * onUserVolumeChanged receives each user-driven progress value; onVolumeProgressChanged
     * receives the final progress when a touch ends.
     */
    public interface VolumeChangeListener {
        void onUserVolumeChanged(int level);
        void onVolumeProgressChanged(int level);
    }
}
