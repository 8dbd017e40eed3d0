package res;

import kx.music.equalizer.player.pro.R;

/**
 * Layout ids of the option lists.
 */
public class LayoutIds {
    public static final int optionItem = R.layout.item_option;
}
