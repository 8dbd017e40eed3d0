/*
 * Shows the list of sound-effect presets and keeps it in step with the shared static
 * EffectSettings state: whether the effect is on and which preset index is chosen. refreshState
 * reads that state into the highlighted row, the name label and the toggle icon. Each click
 * handler first writes the new state, then calls refreshState, then broadcasts the effect-changed
 * action. onCreate must build the views and adapter before bindListeners runs, because
 * bindListeners registers a listener on the adapter.
 */
package com.fenvaro.musicaudioeffect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import lib.music.effect.EffectActions;
import lib.music.effect.R;
import lib.music.effect.adapter.EffectAdapter;
import lib.music.effect.util.BannerAdHelper;
import lib.music.effect.util.EffectSettings;
import lib.music.effect.util.StatusBarHelper;

public class SoundEffectActivity extends AppCompatActivity {
    private ImageView backButton;
    private TextView effectNameView;
    private ImageView toggleButton;
    private RecyclerView recyclerView;
    private EffectAdapter effectAdapter;
    private FrameLayout adContainer;

    /**
     * When the effect is on, a negative index is forced to 0 so a preset is always highlighted.
     * When it is off, no row is highlighted but the last chosen preset's name stays visible in the
     * dimmer colour, falling back to the "none" text only while the index is negative.
     */
    private void refreshState() {
        if (EffectSettings.enabled) {
            if (EffectSettings.presetIndex < 0) {
                EffectSettings.presetIndex = 0;
            }
            effectAdapter.setSelectedPosition(EffectSettings.presetIndex);
            effectNameView.setText(effectAdapter.getPresetName(EffectSettings.presetIndex));
            effectNameView.setTextColor(getResources().getColor(R.color.effect_selected));
            toggleButton.setImageResource(R.drawable.ic_effect_on);
        } else {
            // Clearing the selection to -1 means the next row tap never matches
            // getSelectedPosition, so tapping any preset while the effect is off turns it on.
            effectAdapter.setSelectedPosition(-1);
            if (EffectSettings.presetIndex < 0) {
                effectNameView.setText(R.string.effect_none);
            } else {
                effectNameView.setText(effectAdapter.getPresetName(EffectSettings.presetIndex));
            }
            effectNameView.setTextColor(getResources().getColor(R.color.effect_background));
            toggleButton.setImageResource(R.drawable.ic_effect_off);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EffectSettings.setEnabled(!EffectSettings.enabled);
                refreshState();
                Intent intent = new Intent(EffectActions.getEffectChangedAction(SoundEffectActivity.this));
                sendBroadcast(intent);
            }
        });
        effectAdapter.setOnItemClickListener(new EffectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // Tapping the already selected preset turns the effect off
                EffectSettings.setEnabled(i != effectAdapter.getSelectedPosition());
                // The index is stored even when the tap turns the effect off. Example: with preset
                // 2 selected, tapping it again gives enabled false and index 2, and the label
                // still reads preset 2's name.
                EffectSettings.setPresetIndex(i);
                refreshState();
                Intent intent = new Intent(EffectActions.getEffectChangedAction(SoundEffectActivity.this));
                sendBroadcast(intent);
            }
        });
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        effectNameView = (TextView) findViewById(R.id.tv_effect_name);
        toggleButton = (ImageView) findViewById(R.id.iv_switch);
        recyclerView = (RecyclerView) findViewById(R.id.rv_effects);
        adContainer = findViewById(R.id.fl_ad);
        BannerAdHelper.show(this, adContainer);
        effectAdapter = new EffectAdapter(this);
        recyclerView.setAdapter(effectAdapter);
        refreshState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar icon shade is chosen from the brightness of the effect background colour,
        // and it is set before super.onCreate runs.
        StatusBarHelper.setLightStatusBar(this, StatusBarHelper.isLightColor(getResources().getColor(R.color.effect_background)));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_effect);
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BannerAdHelper.destroy();
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
    }
}
