/*
 * A lazily created shared instance holds these settings. On the first call it loads the basic
 * switch, the key control switch and the preset from SharedPrefs, and the accent colour from
 * resources. adjustOn is read again from EqSettings on every call. Each setter updates its field
 * and stores the value in the same step.
 */
package util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import app.musicplayer.support.SharedPrefs;
import equalizer.EqSettings;
import kx.music.equalizer.player.MyApplication;
import kx.music.equalizer.player.pro.R;

/**
 * The sound-effect screens' settings: the effect switch of the adjust mode (the equalizer's own
 * switch, EqSettings), the basic mode's switch, the chosen built-in preset (-1 none or custom),
 * volume-key control and the accent colour.
 */
public class SettingsStore {
    private static SettingsStore instance;
    public boolean adjustOn;
    public boolean basicOn;
    public boolean keyControlOn;
    public int accentColor;
    public int presetIndex;

    /**
     * Only creation and the adjustOn refresh run under the class lock. The public fields and the
     * setters are not synchronized.
     */
    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            Context context = MyApplication.getContext();
            instance = new SettingsStore();
            // Without stored values, both switches start off and the preset starts at -1.
            instance.basicOn = (boolean) SharedPrefs.get(context, "effect_basic_on", false);
            instance.keyControlOn = (boolean) SharedPrefs.get(context, "effect_key_control", false);
            instance.presetIndex = (int) SharedPrefs.get(context, "effect_preset_index", -1);
            // The accent colour is read once, so a later change to the colour resource reaches
            // only a new instance.
            instance.accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        }
        // This runs on every call, so a change made through EqSettings elsewhere replaces adjustOn
        // the next time getInstance is called.
        instance.adjustOn = EqSettings.getInstance().enabled;
        return instance;
    }

    public void setAdjustOn(Context context, boolean on) {
        adjustOn = on;
        // adjustOn is stored through EqSettings rather than SharedPrefs, which is why getInstance
        // reads it again.
        EqSettings.getInstance().setEnabled(context, on);
    }

    public void setBasicOn(Context context, boolean on) {
        basicOn = on;
        SharedPrefs.put(context, "effect_basic_on", on);
    }

    public void setPresetIndex(Context context, int index) {
        presetIndex = index;
        SharedPrefs.put(context, "effect_preset_index", index);
    }
}
