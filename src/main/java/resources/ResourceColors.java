package resources;

import kx.music.equalizer.player.pro.R;

/**
 * Colours of the bottom option sheets.
 */
public class ResourceColors {
    public static final int navigationBar = R.color.sheet_navigation_bar;
}
