package lib.core.eq;

import kx.music.equalizer.player.pro.R;

/**
 * Default thumbs of the equalizer slider: normal, off and pressed.
 */
public class EqDrawables {
    public static final int icon_7 = R.drawable.eq_thumb;
    public static final int icon_7_off = R.drawable.eq_thumb_off;
    public static final int icon_7_on = R.drawable.eq_thumb_on;
}
