/*
 * Runs the detailed equalizer screen, with band sliders over a curve, bass and virtualizer arc
 * seekbars, a saved-preset picker and a list of level options. onCreate gets the audio and
 * vibrator services, binds the views, loads persisted values through VolumeController and
 * PresetStore, and only then attaches listeners and the receiver, because loadState needs the
 * adapter and audioManager that exist by that point. Drags go live to EqualizerBroadcaster, values
 * are persisted on release, and every manual change clears the stored preset index. bandGains is
 * the shared working array: it is compared against saved presets to choose the label, written by
 * band drags and replaced when a preset is applied.
 */
package com.fenvaro.musiceffect.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import effect.EqualizerBroadcaster;
import effect.WidgetBroadcaster;
import effect.Ids;
import effect.Layouts;
import effect.Strings;

import compat.ColorResolver;
import adapter.BandAdapter;
import input.KeyEventHelper;
import preset.PresetStore;
import popup.EffectItemMenu;
import popup.NewPresetDialog;
import popup.RenamePresetDialog;
import popup.SavedPresetMenu;
import listener.PresetListener;
import named.NamedItem;
import util.AdManager;
import com.fenvaro.music.base.net.utils.DisplayUtils;
import util.SettingsStore;
import equalizer.VolumeController;

import com.fenvaro.musiceffect.view.BezierView;
import com.fenvaro.musiceffect.view.EffectArcSeekbar;
import com.fenvaro.musiceffect.view.EffectVerticalSeekbar;
import com.fenvaro.musiceffect.view.PresetTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Also acts as the PresetListener for the rename and new-preset dialogs, so savedPresets and the
 * label stay in step with what those dialogs change.
 */
public class EffectAdjustActivity extends AppCompatActivity implements View.OnClickListener, PresetListener {

    private ImageView backButton;
    private BezierView bezierView;
    private EffectArcSeekbar bassSeekbar;
    private EffectArcSeekbar virtualizerSeekbar;
    private RecyclerView effectRecyclerView;
    private PresetTextView presetLabel;
    private PresetTextView secondaryPresetLabel;
    private SwitchCompat effectSwitch;
    private FrameLayout adContainer;

    private BandAdapter bandAdapter;
    /**
     * Each entry is a band offset in whole steps, derived as (progress - 1500) / 100, so a slider
     * at 1700 is stored as 2.
     */
    private int[] bandGains;
    /**
     * Built in loadState from the secondary names; each item's index equals its list position, so
     * menu positions index straight into this list.
     */
    private List presetItems;
    /**
     * In-memory copy of the stored presets; the rename, add and remove callbacks edit it by
     * position so it matches the dialogs' view.
     */
    private List savedPresets;

    private Vibrator vibrator;
    private KeyEventHelper keyEventHelper;
    private AudioManager audioManager;

    /**
     * Follows switch changes made outside this screen and, on a level-reset action, moves the
     * secondary label back to item 0.
     */
    private BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WidgetBroadcaster.getEqSwitchAction(context).equals(action)) {
                boolean enable = intent.getBooleanExtra("enable", false);
                applyEnabledState(enable);
            } else if (WidgetBroadcaster.getVolumeLevelResetAction(context).equals(action)) {
                updateSecondaryLabel(0);
            }
        }
    };

    private void showEffectItemMenu(View anchor) {
        EffectItemMenu menu = new EffectItemMenu(this, presetItems, anchor.getWidth(), DisplayUtils.dpToPx(this, 245));
        menu.setListener(new EffectItemMenu.Listener() {
            @Override
            public void onItemSelected(int position) {
                // Position 0 is always allowed; any other position is refused with a toast while
                // the music stream is at volume 0, and nothing is stored or sent in that case.
                if (position > 0) {
                    if (audioManager == null) {
                        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    }
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (volume == 0) {
                        Toast.makeText(EffectAdjustActivity.this, Strings.volumeMuted, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Label, live broadcast and persisted level are all set from the same position,
                // then the preset index is cleared because the sound no longer matches a built-in
                // preset.
                updateSecondaryLabel(position);
                EqualizerBroadcaster.sendVolume(position);
                VolumeController.setVolumeLevel(EffectAdjustActivity.this, position);
                resetCurrentPreset();
            }
        });
        menu.showAsDropDown(anchor);
    }

    /**
     * Acts only while adjustment is off; touches on disabled controls still land here and get this
     * feedback instead of a change.
     */
    private void warnEffectDisabled() {
        if (!SettingsStore.getInstance().adjustOn) {
            Toast.makeText(this, Strings.enableEffectFirst, Toast.LENGTH_SHORT).show();
            if (effectSwitch != null) {
                // Clearing first restarts the shake on repeated taps, and CycleInterpolator(3)
                // makes the 10 px offset swing back and forth three times within the 500 ms.
                effectSwitch.clearAnimation();
                TranslateAnimation anim = new TranslateAnimation(0, 10, 0, 0);
                anim.setDuration(500);
                anim.setInterpolator(new CycleInterpolator(3));
                effectSwitch.startAnimation(anim);
            }
        }
    }

    private void updatePresetLabel(NamedItem item) {
        if (presetLabel != null) {
            presetLabel.setText(item.getName());
            int index = item.getIndex();
            int titleResId;
            // An index at or beyond the length of the id table falls back to its first entry
            // rather than reading past the end.
            if (index < WidgetBroadcaster.presetNameIds().length) {
                titleResId = WidgetBroadcaster.presetNameIds()[index];
            } else {
                titleResId = WidgetBroadcaster.presetNameIds()[0];
            }
            presetLabel.setPresetResources(titleResId, effect.Drawables.presetBackground);
        }
    }

    private void updateSecondaryLabel(int index) {
        // A position outside presetItems is ignored, leaving the label unchanged.
        if (index >= 0 && index < presetItems.size()) {
            NamedItem item = (NamedItem) presetItems.get(index);
            if (secondaryPresetLabel != null) {
                secondaryPresetLabel.setText(item.getName());
                int i = item.getIndex();
                int titleResId;
                if (i < WidgetBroadcaster.secondaryNameIds().length) {
                    titleResId = WidgetBroadcaster.secondaryNameIds()[i];
                } else {
                    titleResId = WidgetBroadcaster.secondaryNameIds()[0];
                }
                secondaryPresetLabel.setPresetResources(titleResId, effect.Drawables.presetBackground);
            }
        }
    }

    /**
     * Takes the first saved preset whose band array equals bandGains element by element
     * (Arrays.equals also requires equal length); with no match the label shows the custom string.
     */
    private void refreshPresetLabel() {
        NamedItem selected = null;
        Iterator it = savedPresets.iterator();
        while (it.hasNext()) {
            NamedItem item = (NamedItem) it.next();
            if (Arrays.equals(bandGains, item.getBands())) {
                selected = item;
                break;
            }
        }
        if (selected != null) {
            updatePresetLabel(selected);
        } else {
            NamedItem item2 = new NamedItem();
            item2.setName(getString(Strings.custom));
            updatePresetLabel(item2);
        }
    }

    /**
     * Must run after bindViews and after audioManager is set, since it uses the views, the adapter
     * and the audio service.
     */
    private void loadState() {
        bezierView.setNum(WidgetBroadcaster.bandCount());
        bandGains = VolumeController.getBandLevels(this);
        bandAdapter.setGains(bandGains);

        savedPresets = new PresetStore(this).loadAll();
        // Runs after savedPresets is loaded, because the label is chosen by matching bandGains
        // against those presets.
        refreshPresetLabel();

        // Filled before updateSecondaryLabel is called below, since that method indexes into this
        // list.
        presetItems = new ArrayList();
        String[] secondaryNameParts = WidgetBroadcaster.secondaryNames(this);
        for (int i = 0; i < secondaryNameParts.length; i++) {
            NamedItem item = new NamedItem();
            item.setIndex(i);
            item.setName(secondaryNameParts[i]);
            presetItems.add(item);
        }

        int savedPosition = 0;
        // While music is muted, the stored level is forced back to 0 so the label and the stored
        // value agree with the position-0 rule in the level menu.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            VolumeController.setVolumeLevel(this, 0);
        } else {
            savedPosition = VolumeController.getVolumeLevel(this);
        }
        updateSecondaryLabel(savedPosition);

        int bass = VolumeController.getBassLevel(this);
        bassSeekbar.updateProgress(bass, true);

        int virtualizer = VolumeController.loadVirtualizer(this);
        virtualizerSeekbar.updateProgress(virtualizer, true);

        // Applied last so every control just loaded takes the current on/off state.
        applyEnabledState(SettingsStore.getInstance().adjustOn);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        effectSwitch.setOnClickListener(this);
        presetLabel.setOnClickListener(this);
        secondaryPresetLabel.setOnClickListener(this);

        bandAdapter.setListener(new BandAdapter.Listener() {
            @Override
            public void onDisabledTouch() {
                warnEffectDisabled();
            }

            @Override
            public void onBandReset(EffectVerticalSeekbar seekbar, int progress) {
                // snap the released band to a whole step of 100 around the 1500 center
                int current = ((seekbar.getProgress() - 1500) / 100) * 100 + 1500;
                // Java division truncates toward zero, so 1750 gives (250/100)*100+1500 = 1700 and
                // 1250 gives (-250/100)*100+1500 = 1300; snapping always moves toward the center.
                seekbar.setProgress(current);
                saveBandGains();
                resetCurrentPreset();
            }

            @Override
            public void onBandChanged(EffectVerticalSeekbar seekbar, int progress, boolean fromUser, int band) {
                // The curve follows every change, including programmatic ones, while gains are
                // stored and broadcast only for user drags.
                bezierView.setBandValue(band, progress);
                // Truncation means every progress from 1401 to 1599 maps to 0, and for example
                // 1650 maps to 1 and 1350 to -1.
                int value = (progress - 1500) / 100;
                if (fromUser) {
                    bandGains[band] = value;
                    refreshPresetLabel();
                    EqualizerBroadcaster.sendBandGain(band, value);
                    // Pattern {0, 15} with repeat -1 gives one 15 ms pulse with no delay and no
                    // repeat.
                    vibrator.vibrate(new long[]{0L, 15L}, -1);
                }
            }
        });

        bassSeekbar.setOnProgressChangedListener(new EffectArcSeekbar.OnProgressChangedListener() {
            @Override
            public void onTouchDown() {
                warnEffectDisabled();
            }

            @Override
            public void onTouchUp(EffectArcSeekbar seekbar) {
                // Persisted only on release, while onProgressChanged streams each step live to the
                // equalizer.
                VolumeController.saveBassLevel(EffectAdjustActivity.this, seekbar.getProgress());
                resetCurrentPreset();
            }

            @Override
            public void onProgressChanged(int value, boolean fromUser) {
                if (fromUser) {
                    EqualizerBroadcaster.sendBassBoost(value);
                    vibrator.vibrate(new long[]{0L, 15L}, -1);
                }
            }
        });

        virtualizerSeekbar.setOnProgressChangedListener(new EffectArcSeekbar.OnProgressChangedListener() {
            @Override
            public void onTouchDown() {
                warnEffectDisabled();
            }

            @Override
            public void onTouchUp(EffectArcSeekbar seekbar) {
                // Same pattern as the bass knob: save once on release and clear the preset index.
                VolumeController.saveVirtualizer(EffectAdjustActivity.this, seekbar.getProgress());
                resetCurrentPreset();
            }

            @Override
            public void onProgressChanged(int value, boolean fromUser) {
                if (fromUser) {
                    EqualizerBroadcaster.sendVirtualizer(value);
                    vibrator.vibrate(new long[]{0L, 15L}, -1);
                }
            }
        });
    }

    private void registerSettingsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WidgetBroadcaster.getEqSwitchAction(this));
        filter.addAction(WidgetBroadcaster.getVolumeLevelResetAction(this));
        // From API 33 the overload that takes an export flag is used; RECEIVER_EXPORTED lets
        // broadcasts from outside this app reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(settingsReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(settingsReceiver, filter);
        }
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(Ids.back);
        effectSwitch = (SwitchCompat) findViewById(Ids.effectSwitch);
        bezierView = (BezierView) findViewById(Ids.bezierView);
        presetLabel = (PresetTextView) findViewById(Ids.presetLabel);
        secondaryPresetLabel = (PresetTextView) findViewById(Ids.secondaryPresetLabel);
        effectRecyclerView = (RecyclerView) findViewById(Ids.bandList);
        bassSeekbar = (EffectArcSeekbar) findViewById(Ids.bassSeekbar);
        virtualizerSeekbar = (EffectArcSeekbar) findViewById(Ids.virtualizerSeekbar);
        adContainer = (FrameLayout) findViewById(Ids.adContainer);

        AdManager.attachAd(this, adContainer);

        // The adapter is created here without gains; loadState supplies them afterwards.
        bandAdapter = new BandAdapter(WidgetBroadcaster.bandItems());
        effectRecyclerView.setAdapter(bandAdapter);
        DisplayUtils.tintSwitch(effectSwitch, SettingsStore.getInstance().accentColor, ColorResolver.getColor(this, effect.Colors.switchTrackOff));
    }

    private void saveBandGains() {
        VolumeController.saveBandLevels(this, bandGains);
    }

    private void resetCurrentPreset() {
        // -1 means no built-in preset is selected; SoundEffectActivity shows the custom label for
        // that state in adjust mode.
        if (SettingsStore.getInstance().presetIndex >= 0) {
            SettingsStore.getInstance().setPresetIndex(this, -1);
        }
    }

    /**
     * Pushes one enabled flag to every interactive control so the screen never shows a mix of
     * enabled and disabled parts.
     */
    private void applyEnabledState(boolean enabled) {
        effectSwitch.setChecked(enabled);
        bezierView.setEnabled(enabled);
        presetLabel.setSelected(enabled);
        secondaryPresetLabel.setSelected(enabled);
        bandAdapter.syncGains(bandGains);
        bandAdapter.setEnabled(enabled);
        bassSeekbar.setEnabled(enabled);
        virtualizerSeekbar.setEnabled(enabled);
    }

    private void showSavedPresetMenu(View anchor) {
        // Custom is detected by comparing the label text with the custom string, so a saved preset
        // that uses that same name also counts as custom.
        boolean isCustom = TextUtils.equals(presetLabel.getText().toString(), getString(Strings.custom));
        SavedPresetMenu menu = new SavedPresetMenu(this, savedPresets, isCustom, anchor.getWidth(), DisplayUtils.dpToPx(this, 280));
        menu.setListener(new SavedPresetMenu.Listener() {
            @Override
            public void onPresetApplied(int position, NamedItem item) {
                updatePresetLabel(item);
                bandAdapter.syncGains(bandGains);
                // Arrays.copyOf gives the working array its own storage, so later band drags do
                // not write into the saved preset's array.
                EffectAdjustActivity.this.bandGains = Arrays.copyOf(item.getBands(), item.getBands().length);
                bandAdapter.setGains(EffectAdjustActivity.this.bandGains);
                // The whole array is sent and saved at once, so the sound and the stored levels
                // switch together.
                EqualizerBroadcaster.sendGains(EffectAdjustActivity.this.bandGains);
                saveBandGains();
                resetCurrentPreset();
            }

            @Override
            public void onPresetEdit(int position, NamedItem item) {
                new RenamePresetDialog(EffectAdjustActivity.this, position, item).create(EffectAdjustActivity.this).show();
            }

            @Override
            public void onPresetAdd() {
                new NewPresetDialog(EffectAdjustActivity.this, EffectAdjustActivity.this.bandGains).create(EffectAdjustActivity.this).show();
            }
        });
        menu.showAsDropDown(anchor);
    }

    @Override // listener.PresetListener
    public void onPresetRenamed(int position, NamedItem item, String newName) {
        // The label is renamed only when it currently shows the old name; the list entry at the
        // same position is renamed either way.
        if (presetLabel.getText().toString().equals(item.getName())) {
            presetLabel.setText(newName);
        }
        ((NamedItem) savedPresets.get(position)).setName(newName);
    }

    @Override // listener.PresetListener
    public void onPresetAdded(NamedItem item) {
        // The new preset is appended after the label update; since it was made from the current
        // bandGains it matches them.
        updatePresetLabel(item);
        savedPresets.add(item);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        int id = v.getId();
        if (id == Ids.back) {
            onBackPressed();
            return;
        }
        if (id == Ids.effectSwitch) {
            // Toggles from the stored flag rather than the widget's checked state, then persists,
            // redraws and broadcasts the new value.
            boolean enabled = !SettingsStore.getInstance().adjustOn;
            SettingsStore.getInstance().setAdjustOn(this, enabled);
            applyEnabledState(enabled);
            EqualizerBroadcaster.sendEnabled(enabled);
            return;
        }
        if (id == Ids.presetLabel) {
            // Both labels open their menus only while adjustment is on; otherwise the switch
            // shakes.
            if (!SettingsStore.getInstance().adjustOn) {
                warnEffectDisabled();
            } else {
                showSavedPresetMenu(v);
            }
        } else if (id == Ids.secondaryPresetLabel) {
            if (!SettingsStore.getInstance().adjustOn) {
                warnEffectDisabled();
            } else {
                showEffectItemMenu(v);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean lightBar = !DisplayUtils.isLightColor(getResources().getColor(effect.Colors.statusBar));
        DisplayUtils.setLightStatusBar(this, lightBar);
        setContentView(Layouts.activityEffectAdjust);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        keyEventHelper = new KeyEventHelper(this);
        bindViews();
        loadState();
        bindListeners();
        registerSettingsReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.detachAd(this, adContainer);
        // unregisterReceiver throws when the receiver is not registered, so the exception is
        // caught and printed instead of crashing teardown.
        try {
            unregisterReceiver(settingsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are handed to the helper only while key control is on, and a key it handles is
        // consumed.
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

    @Override // listener.PresetListener
    public void onPresetRemoved(int position, NamedItem item) {
        // If the label showed the removed preset it falls back to custom; removal is by position,
        // so savedPresets must keep the order the menu displayed.
        if (presetLabel.getText().toString().equals(item.getName())) {
            NamedItem defaultItem = new NamedItem();
            defaultItem.setName(getString(Strings.custom));
            updatePresetLabel(defaultItem);
        }
        savedPresets.remove(position);
    }
}
