/*
 * Gathers the R.id values of the sound-effect screens' views in one class of static constants.
 * Code looks views up through these names. Each value is only an id for looking up a view in an
 * inflated layout and holds no view itself.
 */
package effect;

import kx.music.equalizer.player.pro.R;

/**
 * View ids of the sound-effect screens.
 */
public class Ids {
    public static final int back = R.id.effect_back;
    public static final int effectSwitch = R.id.effect_switch;
    public static final int bezierView = R.id.effect_bezier;
    public static final int presetLabel = R.id.effect_preset_label;
    public static final int secondaryPresetLabel = R.id.effect_secondary_label;
    public static final int bandList = R.id.effect_band_list;
    public static final int bassSeekbar = R.id.effect_bass;
    public static final int virtualizerSeekbar = R.id.effect_virtualizer;
    public static final int adContainer = R.id.effect_ad;
    public static final int adjustButton = R.id.effect_adjust_button;
    public static final int statusText = R.id.effect_status;
    public static final int presetList = R.id.effect_preset_list;
    public static final int presetPanel = R.id.effect_preset_panel;
}
