package effect;

import kx.music.equalizer.player.pro.R;

/**
 * Pictures of the sound-effect screens.
 */
public class Drawables {
    public static final int presetBackground = R.drawable.effect_preset_bg;
}
