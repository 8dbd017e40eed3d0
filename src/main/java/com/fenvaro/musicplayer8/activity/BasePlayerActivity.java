/*
 * Base for the player screens. onCreate sets the subclass's layout and lets it set up its views,
 * then registers a receiver for two player update broadcasts that calls refreshUi; onDestroy
 * unregisters that receiver. Subclasses pass views to setOnClickListeners so that their clicks
 * reach onViewClick along with the view's id.
 */
package com.fenvaro.musicplayer8.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Base of the player screens: sets up the layout, routes view clicks to onViewClick and
 * refreshes the screen when the song or the play state changes.
 */
public abstract class BasePlayerActivity extends AppCompatActivity {

    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either action leads to the same refresh, and the intent is not read.
            refreshUi();
        }
    };

    protected abstract int getLayoutId();

    protected abstract void setupViews();

    /**
     * Does nothing by default; screens override it to redraw.
     */
    protected void refreshUi() {
    }

    public void onViewClick(View v, int vId) {
    }

    protected void setOnClickListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(v -> onViewClick(v, v.getId()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupViews();
        IntentFilter filter = new IntentFilter("kx.music.equalizer.player.UPDATE_MUSIC_INFO");
        filter.addAction("kx.music.equalizer.player.UPDATE_PLAY_STATE");
        // The receiver is not exported, so other apps cannot deliver to it.
        ContextCompat.registerReceiver(this, playerReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        unregisterReceiver(playerReceiver);
    }
}
