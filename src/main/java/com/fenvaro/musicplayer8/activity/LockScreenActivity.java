/*
 * Shows a swipe-to-dismiss lock-screen player with a clock, date, track text, an optional
 * album-art background and prev, play and next buttons that call PlayerController. onCreate adds
 * window flags so the screen shows over the keyguard. setupViews finds the views, fills them
 * through initDisplay and then registers two receivers. One receiver handles track, play-state and
 * minute-tick updates; the other closes the screen when system dialogs are closed by the home or
 * recent-apps key. onResume closes the screen when nothing is playing, and a rightward drag past
 * one third of the screen width dismisses it.
 */
package com.fenvaro.musicplayer8.activity;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mediasession.PlayerController;

import model.Song;
import app.musicplayer.support.ImageLoader;
import app.musicplayer.support.EffectSettings;
import artwork.ArtUrlBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import kx.music.equalizer.player.pro.R;

public class LockScreenActivity extends BasePlayerActivity {

    private ImageView coverImage;
    private TextView timeText;
    private TextView dateText;
    private TextView titleText;
    private TextView artistText;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView playButton;
    private ImageView animView;
    private RelativeLayout contentLayout;
    private float touchStartX;

    private int getScreenWidth() {
        return this.getResources().getDisplayMetrics().widthPixels;
    }

    private void initDisplay() {
        DateFormat format = android.text.format.DateFormat.getLongDateFormat(LockScreenActivity.this);
        SimpleDateFormat formatWeek = new SimpleDateFormat("E", Locale.getDefault());
        // The date line is the long locale date followed by the short weekday name, such as "Mon"
        // in an English locale. It is set only here, because the minute tick refreshes only the
        // time.
        dateText.setText(format.format(System.currentTimeMillis()) + " " + formatWeek.format(System.currentTimeMillis()));
        updateTime();
        animView.setImageDrawable(getResources().getDrawable(R.drawable.lock_screen_icon_tips));
        // The cast requires lock_screen_icon_tips to be an animation-list drawable; any other
        // drawable type would throw ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) animView.getDrawable();
        animationDrawable.start();
        refreshContent();
    }

    private void setupControlButtons() {
        // onViewClick dispatches on these three view ids.
        setOnClickListeners(prevButton,
                nextButton, playButton);
    }

    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("kx.music.equalizer.player.UPDATE_MUSIC_INFO".equals(action)) {
                refreshContent();
            } else if ("kx.music.equalizer.player.UPDATE_PLAY_STATE".equals(action)) {
                updatePlayButton();
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                updateTime();
            }
        }
    };

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_MUSIC_INFO");
        intentFilter.addAction("kx.music.equalizer.player.UPDATE_PLAY_STATE");
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(playbackReceiver, intentFilter);

        IntentFilter systemFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Only the "homekey" and "recentapps" reasons in this broadcast close the screen; all
        // other reasons are ignored by dismissReceiver.
        registerReceiver(dismissReceiver, systemFilter);
    }

    private BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                    finish();
                }
            }
        }
    };

    /**
     * Slides the content's translationX from the release offset back to 0 over 500 ms with
     * deceleration; for example, a release at 200 px moves the layout from 200 to 0. It works the
     * same for negative offsets from a leftward drag.
     */
    private void animateBack(float endX) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(endX, 0);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                contentLayout.setTranslationX(value);
            }
        });
        valueAnimator.start();
    }

    private void loadBackground() {
        // Art is loaded only when the lock-screen album setting is on and a song is current;
        // otherwise coverImage keeps whatever the layout gives it.
        if (EffectSettings.getInstance().isLockscreenAlbumEnabled()) {
            Song song = PlayerController.getCurrentSong();
            if (song != null) {
                String img = ArtUrlBuilder.build(LockScreenActivity.this, song.getId(), song.getAlbumId());
                ImageLoader.loadImage(LockScreenActivity.this, img, R.drawable.lock_screen_bg, 200, coverImage);
            }
        }
    }

    private void refreshContent() {
        // Called on UPDATE_MUSIC_INFO and from refreshUi; each of the three steps reads
        // PlayerController independently, so their order does not matter.
        loadBackground();
        updateTrackInfo();
        updatePlayButton();
    }

    private void updatePlayButton() {
        if (playButton != null) {
            playButton.setImageResource(PlayerController.isPlaying()
                    ? R.drawable.main_pause : R.drawable.main_play);
        }
    }

    private void updateTime() {
        if (timeText != null) {
            // HH:mm always gives a 24-hour clock, such as 21:05, whatever the device's 12/24-hour
            // setting.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            timeText.setText(formatter.format(System.currentTimeMillis()));
        }
    }

    private void updateTrackInfo() {
        Song song = PlayerController.getCurrentSong();
        if (song != null) {
            if (titleText != null) {
                String title = song.getTitle();
                titleText.setText(title);
                artistText.setText(song.getArtist());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_screen;
    }

    @Override
    protected void setupViews() {
        contentLayout = findViewById(R.id.contentLayout);
        coverImage = findViewById(R.id.iv_bg_cover);
        timeText = findViewById(R.id.tv_time);
        dateText = findViewById(R.id.tv_date);
        titleText = findViewById(R.id.tv_title);
        artistText = findViewById(R.id.tv_artist);
        prevButton = findViewById(R.id.iv_prev);
        nextButton = findViewById(R.id.iv_next);
        playButton = findViewById(R.id.iv_play);
        animView = findViewById(R.id.iv_anim);

        // initDisplay needs every view above to be found first. Receivers are registered last, so
        // a broadcast cannot reach refreshContent before the views exist.
        initDisplay();
        setupControlButtons();
        registerReceivers();

    }

    @Override
    public void onViewClick(View v, int vId) {
        if (vId == R.id.iv_prev) {
            PlayerController.skip(false);
        } else if (vId == R.id.iv_next) {
            PlayerController.skip(true);
        } else if (vId == R.id.iv_play) {
            PlayerController.playOrPause();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the down position, so a rightward move gives a
                // positive value that shifts the content with the finger.
                float moveX = event.getRawX() - touchStartX;
                contentLayout.setTranslationX(moveX);
                break;
            case MotionEvent.ACTION_UP:
                float dragX = event.getRawX() - touchStartX;
                // The dismiss threshold is one third of the screen width: on a 1080 px wide
                // screen, a drag of more than 360 px to the right finishes the screen, while
                // shorter or leftward drags spring back.
                if (dragX > getScreenWidth() / 3f) {
                    // Sets no enter animation and slide_right_out as the exit animation.
                    overridePendingTransition(0, R.anim.slide_right_out);
                    finish();
                } else {
                    animateBack(dragX);
                }
                break;
        }
        // Returning true consumes every event, so ACTION_MOVE and ACTION_UP keep arriving after
        // the down.
        return true;
    }

    /**
     * finishAndRemoveTask, available from API 21, also removes the task from recents. Every finish
     * in this class goes through here, including the calls from the receivers, the swipe and
     * onResume.
     */
    @Override
    public void finish() {
        if (Build.VERSION.SDK_INT >= 21) {
            finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); // 在lock screen之上显示activity
        // Dismisses a non-secure keyguard while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // If the orientation request throws, the exception is printed and the orientation is left
        // unchanged.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is never kept for paused music: whenever it resumes with nothing playing, it
        // finishes immediately.
        if(!PlayerController.isPlaying()){
            finish();
        }
    }

    @Override
    protected void refreshUi() {
        refreshContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both unregister calls share one try, so if the first one throws, dismissReceiver is not
        // unregistered.
        try {
            unregisterReceiver(playbackReceiver);
            unregisterReceiver(dismissReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
