package res;

import kx.music.equalizer.player.pro.R;

/**
 * String-array ids of the option lists.
 */
public class ArrayIds {
    public static final int options = R.array.options;
}
