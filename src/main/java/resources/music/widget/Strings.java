/*
 * Hands out the widget library's string ids from the app's generated R class. Its simple name
 * matches resources.Strings, so code that uses both must qualify one.
 */
package resources.music.widget;

import kx.music.equalizer.player.pro.R;

/**
 * The widget library's resource ids (string), from the app's one resource set.
 */
public class Strings {
    public static final int slide_widget = R.string.slide_widget;
    public static final int widget_add_success = R.string.widget_add_success;
    /**
     * There is one description for each widget_preview_ drawable, matched by suffix.
     */
    public static final int widget_desc_grid = R.string.widget_desc_grid;
    public static final int widget_desc_list = R.string.widget_desc_list;
    public static final int widget_desc_2x2 = R.string.widget_desc_2x2;
    public static final int widget_desc_4x1_transparent = R.string.widget_desc_4x1_transparent;
    public static final int widget_desc_4x1_white = R.string.widget_desc_4x1_white;
}
