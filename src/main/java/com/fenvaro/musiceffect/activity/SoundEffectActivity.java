/*
 * Shows the built-in preset list with a master switch and runs in one of two modes, read from the
 * "useAdjust" extra. In adjust mode it uses the adjustOn flag, writes each chosen preset's full
 * values through VolumeController, broadcasts them and can open EffectAdjustActivity. In basic
 * mode it uses basicOn and only sends a reset broadcast. The selected preset is the presetIndex in
 * SettingsStore, which EffectAdjustActivity sets to -1 after manual edits; updateUi reads it on
 * create, on switch broadcasts and on every resume.
 */
package com.fenvaro.musiceffect.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import effect.EqualizerBroadcaster;
import effect.WidgetBroadcaster;
import effect.Ids;
import effect.Layouts;
import effect.Strings;

import compat.ColorResolver;
import adapter.PresetAdapter;
import input.KeyEventHelper;
import util.AdManager;
import com.fenvaro.music.base.net.utils.DisplayUtils;
import util.SettingsStore;
import equalizer.VolumeController;

public class SoundEffectActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageView settingsButton;
    private TextView statusText;
    private SwitchCompat effectSwitch;
    private RecyclerView presetList;
    private FrameLayout adContainer;

    private PresetAdapter presetAdapter;
    /**
     * Read once in onCreate before bindViews, which uses it to show or hide the adjust button.
     */
    private boolean adjustMode;
    private KeyEventHelper keyEventHelper;

    /**
     * Only the switch action is followed; the UI is rebuilt from stored settings, not from the
     * intent's extra.
     */
    private BroadcastReceiver presetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WidgetBroadcaster.getEqSwitchAction(context).equals(action)) {
                updateUi();
            }
        }
    };

    /**
     * The mode decides which persisted flag stands for the on/off state.
     */
    private boolean isEffectOn() {
        if (adjustMode) {
            return SettingsStore.getInstance().adjustOn;
        }
        return SettingsStore.getInstance().basicOn;
    }

    private void initState() {
        updateUi();
        applyPresetValues();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        statusText.setOnClickListener(this);
        effectSwitch.setOnClickListener(this);

        presetAdapter.setListener(new PresetAdapter.Listener() {
            @Override
            public void onPresetSelected(int position) {
                // Re-tapping the highlighted preset does nothing; while the effect is off updateUi
                // sets the selection to -1, so any tap then goes through.
                if (position == presetAdapter.getSelected()) {
                    return;
                }

                // The order matters: the stored index must be set before applyPresetValues, which
                // reads it back to choose what to persist.
                SoundEffectActivity.this.setEffectEnabled(true);
                SettingsStore.getInstance().setPresetIndex(SoundEffectActivity.this, position);
                SoundEffectActivity.this.updateUi();

                if (SoundEffectActivity.this.adjustMode) {
                    SoundEffectActivity.this.applyPresetValues();
                    // Each branch mirrors a branch of applyPresetValues so the live sound and
                    // stored values agree; a position beyond 5 sends only the enable broadcast.
                    if (position == 0) {
                        EqualizerBroadcaster.sendGains(WidgetBroadcaster.presetGains0());
                        EqualizerBroadcaster.sendBassBoost(200);
                        EqualizerBroadcaster.sendVirtualizer(0);
                        EqualizerBroadcaster.sendVolume(0);
                    } else if (position == 1) {
                        EqualizerBroadcaster.sendGains(WidgetBroadcaster.presetGains1());
                        EqualizerBroadcaster.sendBassBoost(0);
                        EqualizerBroadcaster.sendVirtualizer(900);
                        EqualizerBroadcaster.sendVolume(0);
                    } else if (position == 2) {
                        EqualizerBroadcaster.sendGains(WidgetBroadcaster.presetGains2());
                        EqualizerBroadcaster.sendBassBoost(0);
                        EqualizerBroadcaster.sendVirtualizer(0);
                        EqualizerBroadcaster.sendVolume(0);
                    } else if (position == 3) {
                        EqualizerBroadcaster.sendGains(WidgetBroadcaster.presetGains3());
                        EqualizerBroadcaster.sendBassBoost(0);
                        EqualizerBroadcaster.sendVirtualizer(1000);
                        EqualizerBroadcaster.sendVolume(0);
                    } else if (position == 4) {
                        EqualizerBroadcaster.sendGains(WidgetBroadcaster.presetGains4());
                        EqualizerBroadcaster.sendBassBoost(0);
                        EqualizerBroadcaster.sendVirtualizer(200);
                        EqualizerBroadcaster.sendVolume(0);
                    } else if (position == 5) {
                        EqualizerBroadcaster.sendGains(WidgetBroadcaster.presetGains5());
                        EqualizerBroadcaster.sendBassBoost(0);
                        EqualizerBroadcaster.sendVirtualizer(100);
                        EqualizerBroadcaster.sendVolume(0);
                    }
                    EqualizerBroadcaster.sendEnabled(true);
                    return;
                }

                // In basic mode no values are sent, only a reset broadcast.
                EqualizerBroadcaster.sendReset();
            }
        });
    }

    private void registerPresetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WidgetBroadcaster.getEqSwitchAction(this));
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(presetReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(presetReceiver, filter);
        }
    }

    private void updateUi() {
        boolean enabled = isEffectOn();
        int presetIndex = SettingsStore.getInstance().presetIndex;
        try {
            effectSwitch.setChecked(enabled);
            int color;
            if (enabled) {
                color = SettingsStore.getInstance().accentColor;
            } else {
                color = ColorResolver.getColor(this, effect.Colors.textDisabled);
            }
            statusText.setTextColor(color);

            // While disabled nothing is highlighted, whatever presetIndex holds.
            if (enabled) {
                presetAdapter.setSelected(presetIndex);
            } else {
                presetAdapter.setSelected(-1);
            }

            // A negative index reads as custom in adjust mode and as no preset in basic mode.
            if (presetIndex < 0) {
                if (adjustMode) {
                    statusText.setText(Strings.custom);
                } else {
                    statusText.setText(Strings.noPreset);
                }
            } else {
                statusText.setText(presetAdapter.getPresetName(presetIndex));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(Ids.back);
        settingsButton = (ImageView) findViewById(Ids.adjustButton);
        settingsButton.setVisibility(adjustMode ? View.VISIBLE : View.GONE);
        statusText = (TextView) findViewById(Ids.statusText);
        effectSwitch = (SwitchCompat) findViewById(Ids.effectSwitch);
        presetList = (RecyclerView) findViewById(Ids.presetList);
        adContainer = (FrameLayout) findViewById(Ids.adContainer);
        AdManager.attachAd(this, adContainer);

        presetAdapter = new PresetAdapter(this);
        presetList.setAdapter(presetAdapter);

        ViewGroup dotView = (ViewGroup) findViewById(Ids.presetPanel);
        // The panel background is cast to GradientDrawable so it can get a 1 dp stroke in the
        // accent color.
        GradientDrawable background = (GradientDrawable) dotView.getBackground();
        if (background != null) {
            background.setStroke(DisplayUtils.dpToPx(this, 1), SettingsStore.getInstance().accentColor);
        }

        DisplayUtils.tintSwitch(effectSwitch, SettingsStore.getInstance().accentColor, ColorResolver.getColor(this, effect.Colors.switchTrackOff));
    }

    /**
     * Persists the selected preset's bands, bass, virtualizer and a level of 0; it does nothing in
     * basic mode or for an index outside 0..5, including -1.
     */
    private void applyPresetValues() {
        if (!adjustMode) {
            return;
        }

        int presetIndex = SettingsStore.getInstance().presetIndex;
        if (presetIndex == 0) {
            VolumeController.saveBandLevels(this, WidgetBroadcaster.presetGains0());
            VolumeController.saveBassLevel(this, 200);
            VolumeController.saveVirtualizer(this, 0);
            VolumeController.setVolumeLevel(this, 0);
        } else if (presetIndex == 1) {
            VolumeController.saveBandLevels(this, WidgetBroadcaster.presetGains1());
            VolumeController.saveBassLevel(this, 0);
            VolumeController.saveVirtualizer(this, 900);
            VolumeController.setVolumeLevel(this, 0);
        } else if (presetIndex == 2) {
            VolumeController.saveBandLevels(this, WidgetBroadcaster.presetGains2());
            VolumeController.saveBassLevel(this, 0);
            VolumeController.saveVirtualizer(this, 0);
            VolumeController.setVolumeLevel(this, 0);
        } else if (presetIndex == 3) {
            VolumeController.saveBandLevels(this, WidgetBroadcaster.presetGains3());
            VolumeController.saveBassLevel(this, 0);
            VolumeController.saveVirtualizer(this, 1000);
            VolumeController.setVolumeLevel(this, 0);
        } else if (presetIndex == 4) {
            VolumeController.saveBandLevels(this, WidgetBroadcaster.presetGains4());
            VolumeController.saveBassLevel(this, 0);
            VolumeController.saveVirtualizer(this, 200);
            VolumeController.setVolumeLevel(this, 0);
        } else if (presetIndex == 5) {
            VolumeController.saveBandLevels(this, WidgetBroadcaster.presetGains5());
            VolumeController.saveBassLevel(this, 0);
            VolumeController.saveVirtualizer(this, 100);
            VolumeController.setVolumeLevel(this, 0);
        }
    }

    private void setEffectEnabled(boolean enabled) {
        if (adjustMode) {
            SettingsStore.getInstance().setAdjustOn(this, enabled);
        } else {
            SettingsStore.getInstance().setBasicOn(this, enabled);
        }
    }

    /**
     * The adjust button and status text open the adjust screen only in adjust mode; in basic mode
     * the tap is ignored.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        int id = v.getId();
        if (id == Ids.back) {
            onBackPressed();
        } else if (id == Ids.adjustButton || id == Ids.statusText) {
            if (adjustMode) {
                startActivity(new Intent(this, EffectAdjustActivity.class));
            }
        } else if (id == Ids.effectSwitch) {
            boolean wasEnabled = isEffectOn();
            boolean finalEnabled = !wasEnabled;
            setEffectEnabled(finalEnabled);

            // Turning basic mode on with no preset chosen selects preset 0, so the list shows a
            // highlight and a name.
            if (!wasEnabled && !adjustMode && SettingsStore.getInstance().presetIndex < 0) {
                SettingsStore.getInstance().setPresetIndex(this, 0);
            }

            updateUi();
            // Adjust mode broadcasts the new on/off state, while basic mode sends a reset
            // whichever way the switch went.
            if (adjustMode) {
                EqualizerBroadcaster.sendEnabled(finalEnabled);
            } else {
                EqualizerBroadcaster.sendReset();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isDarkColor = !DisplayUtils.isLightColor(getResources().getColor(effect.Colors.statusBar));
        DisplayUtils.setLightStatusBar(this, isDarkColor);
        setContentView(Layouts.activitySoundEffect);

        // With no intent or no extra, adjustMode keeps its default false and the screen runs in
        // basic mode.
        if (getIntent() != null) {
            adjustMode = getIntent().getBooleanExtra("useAdjust", false);
        }

        keyEventHelper = new KeyEventHelper(this);
        bindViews();
        initState();
        bindListeners();
        registerPresetReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.detachAd(this, adContainer);
        try {
            unregisterReceiver(presetReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (SettingsStore.getInstance().keyControlOn && keyEventHelper != null && keyEventHelper.handleKey(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SettingsStore.getInstance().keyControlOn && keyEventHelper != null) {
            keyEventHelper.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, picking up a presetIndex that EffectAdjustActivity cleared
        // while it was in front.
        updateUi();
    }
}
