package resources;

import kx.music.equalizer.player.pro.R;

/**
 * Layouts of the bottom option sheets.
 */
public class Layouts {
    public static final int bottomOptionsSheet = R.layout.dialog_song_options;
    public static final int bottomOptionItem = R.layout.item_bottom_option;
}
