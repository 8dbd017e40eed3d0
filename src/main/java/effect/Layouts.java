/*
 * Layout resource ids of the two sound-effect screens, the adjust screen and the sound-effect
 * screen.
 */
package effect;

import kx.music.equalizer.player.pro.R;

/**
 * Layouts of the sound-effect screens.
 */
public class Layouts {
    public static final int activityEffectAdjust = R.layout.activity_effect_adjust;
    public static final int activitySoundEffect = R.layout.activity_sound_effect;
}
