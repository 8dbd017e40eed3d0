/*
 * String resource ids for the sound-effect screens' messages and labels; each is an R.string id to
 * pass to getString, not the text itself.
 */
package effect;

import kx.music.equalizer.player.pro.R;

/**
 * Texts of the sound-effect screens.
 */
public class Strings {
    public static final int volumeMuted = R.string.effect_volume_muted;
    public static final int enableEffectFirst = R.string.effect_enable_first;
    public static final int custom = R.string.effect_custom;
    public static final int noPreset = R.string.effect_no_preset;
}
