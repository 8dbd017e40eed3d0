package app.res;

import kx.music.equalizer.player.pro.R;

/**
 * Texts of the cutter's save button and its leave prompt.
 */
public abstract class StringIds {
    public static final int dialogTitle = R.string.cutter_leave_prompt;
    public static final int save = R.string.cutter_save;
    public static final int saved = R.string.cutter_saved;
}
