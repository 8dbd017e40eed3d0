/*
 * Colour resource ids of the sound-effect screens as static constants; each field holds an R.color
 * id, not a colour value, so it must be resolved through resources before use.
 */
package effect;

import kx.music.equalizer.player.pro.R;

/**
 * Colours of the sound-effect screens.
 */
public class Colors {
    public static final int statusBar = R.color.effect_status_bar;
    public static final int switchTrackOff = R.color.effect_switch_track_off;
    public static final int textDisabled = R.color.effect_text_disabled;
}
