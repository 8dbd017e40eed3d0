/*
 * Hands out the widget library's drawable ids, each taken from the app's generated R class, so its
 * screens and widgets find their pictures through one class. Every constant carries the exact name
 * of its R id, except that nothing here is renamed. The five widget_preview_ ids share their
 * suffixes with the five widget_desc_ strings in Strings of this package: grid, list, 2x2,
 * 4x1_transparent and 4x1_white.
 */
package resources.music.widget;

import kx.music.equalizer.player.pro.R;

/**
 * The widget library's resource ids (drawable), from the app's one resource set.
 */
public class Drawables {
    /**
     * The previous and next pictures each come as a pair: a plain id and one ending in _off.
     */
    public static final int widget_previous1 = R.drawable.widget_previous1;
    public static final int widget_previous1_off = R.drawable.widget_previous1_off;
    public static final int widget_next1 = R.drawable.widget_next1;
    public static final int widget_next1_off = R.drawable.widget_next1_off;
    public static final int widget_preview_grid = R.drawable.widget_preview_grid;
    public static final int widget_preview_list = R.drawable.widget_preview_list;
    public static final int widget_preview_2x2 = R.drawable.widget_preview_2x2;
    public static final int widget_preview_4x1_transparent = R.drawable.widget_preview_4x1_transparent;
    public static final int widget_preview_4x1_white = R.drawable.widget_preview_4x1_white;
    public static final int widget_button03 = R.drawable.widget_button03;
    public static final int widget_button03_play = R.drawable.widget_button03_play;
    public static final int widget_button05 = R.drawable.widget_button05;
    public static final int widget_button05_on = R.drawable.widget_button05_on;
    public static final int widget_default_music = R.drawable.widget_default_music;
    /**
     * The widget_button01_ ids skip numbers; only _2, _3, _5, _6 and _7 exist here.
     */
    public static final int widget_button01_2 = R.drawable.widget_button01_2;
    public static final int widget_button01_3 = R.drawable.widget_button01_3;
    public static final int widget_button01_5 = R.drawable.widget_button01_5;
    public static final int widget_button01_6 = R.drawable.widget_button01_6;
    public static final int widget_button01_7 = R.drawable.widget_button01_7;
    public static final int widget_party_shuffle = R.drawable.widget_party_shuffle;
}
