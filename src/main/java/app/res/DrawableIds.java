package app.res;

import kx.music.equalizer.player.pro.R;

/**
 * Pictures of the cutter's save button.
 */
public abstract class DrawableIds {
    public static final int saveOutline = R.drawable.cutter_save_outline;
    public static final int saved = R.drawable.cutter_saved;
}
