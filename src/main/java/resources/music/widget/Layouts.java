package resources.music.widget;

import kx.music.equalizer.player.pro.R;

/**
 * The widget library's resource ids (layout), from the app's one resource set.
 */
public class Layouts {
    public static final int widget_activity = R.layout.widget_activity;
    public static final int layout_toolbar_gift_item = R.layout.layout_toolbar_gift_item;
    public static final int widget_dialog_add = R.layout.widget_dialog_add;
    public static final int widget_4x4_grid = R.layout.widget_4x4_grid;
    public static final int widget_4x4_list = R.layout.widget_4x4_list;
    public static final int widget_grid_item = R.layout.widget_grid_item;
    public static final int widget_list_item = R.layout.widget_list_item;
    /** The 2x2 widget of the library; the app's own 2x2 widget has the name widget_2x2. */
    public static final int widget_2x2 = R.layout.widget_2x2_transparent;
}
