/*
 * Runs the private video screen: a mode-3 list over "private" with a PIN fragment stacked above
 * it. PIN outcomes arrive as LiveDataBus "pin_setup" events. Callers build the intent with
 * newIntent. onCreate can register two observers of that event: one returns the passed video to
 * the caller, the other marks a "video" extra private. While the PIN fragment is attached, back
 * presses become an "onBackPressed" bus event instead of closing the screen.
 */
package com.fenvaro.video.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.fenvaro.video.ui.widget.livedatabus.LiveDataBus;

import lib.video.core.LayoutIds;
import lib.video.core.StringIds;
import lib.video.core.ViewIds;
import videomedia.MediaInfo;
import lib.video.core.data.viewmodel.VideoViewModel;
import lib.video.core.ui.fragment.PinCodeFragment;
import ui.video.VideoListFragment;

/**
 * Hosts the private videos list. When started with a "video" extra, that video is made private
 * once the "pin_setup" event reports true. The video lists open it (newIntent) to set or enter
 * the PIN: with request code 1116 it then returns their video (result 1116, extra "ARG_VIDEO").
 */
public class PrivateVideosActivity extends AppCompatActivity {
    /**
     * Packs the PIN mode, the no-PIN flag, the request code and the video as extras; in this class
     * onCreate reads only "request_code" and "ARG_VIDEO" back.
     */
    public static Intent newIntent(Context context, int passwordType, boolean noPassword, int requestCode, MediaInfo video) {
        return new Intent(context, PrivateVideosActivity.class).putExtra("password_type", passwordType)
                .putExtra("no_password", noPassword).putExtra("request_code", requestCode).putExtra("ARG_VIDEO", video);
    }

    @Override
    @SuppressLint("MissingPermission")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_private_videos);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 1280 = LAYOUT_STABLE | LAYOUT_FULLSCREEN
            window.getDecorView().setSystemUiVisibility(1280);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A fully transparent status bar lets the full-screen layout show behind it.
            window.setStatusBarColor(Color.argb(0, 0, 0, 0));
            window.setNavigationBarColor(0xFF1E1F21);
        }

        Toolbar toolbar = findViewById(ViewIds.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(StringIds.encrypt_title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Fragments are added only on first creation; after a recreate the FragmentManager
        // restores them, and the commit below then carries no operations.
        if (savedInstanceState == null) {
            transaction.replace(ViewIds.fl_container, VideoListFragment.newInstance("private", 3, null), VideoListFragment.TAG);
            // add, not replace, keeps the list underneath in the same container, so onBackPressed
            // can still find the PIN fragment by its tag.
            transaction.add(ViewIds.fl_container, new PinCodeFragment(), PinCodeFragment.TAG);
        }
        transaction.commit();
        MediaInfo toEncrypt = getIntent().getParcelableExtra("ARG_VIDEO");
        // With request code 1116 and a video present, the next "pin_setup" event, whatever its
        // value, returns that video with result 1116 and closes the screen.
        if (getIntent().getIntExtra("request_code", 0) == 1116 && toEncrypt != null) {
            LiveDataBus.get().with("pin_setup", Boolean.class).observeEvent(this, set -> {
                setResult(1116, new Intent().putExtra("ARG_VIDEO", toEncrypt));
                finish();
            });
        }

        MediaInfo video = getIntent().getParcelableExtra("video");
        if (video != null) {
            // The view model is built only when there is a video to hide.
            VideoViewModel.Factory factory = new VideoViewModel.Factory(PrivateVideosActivity.this.getApplication());
            final VideoViewModel likeVideoViewModel = new ViewModelProvider(PrivateVideosActivity.this, factory).get(
                    VideoViewModel.class);
            LiveDataBus.get().with("pin_setup", Boolean.class).observeEvent(this, aBoolean -> {
                // A null or false event leaves the video unchanged.
                if (aBoolean != null && aBoolean) {
                    likeVideoViewModel.setVideoPrivate(video, true);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // While the PIN fragment is still attached, the activity stays open and the bus event is
        // posted for it to handle.
        if (getSupportFragmentManager().findFragmentByTag(PinCodeFragment.TAG) != null) {
            LiveDataBus.get()
                            .with("onBackPressed", Boolean.class)
                            .setValue(true);
        } else super.onBackPressed();
    }
}
