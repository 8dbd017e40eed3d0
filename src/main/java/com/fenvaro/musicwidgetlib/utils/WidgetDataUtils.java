package com.fenvaro.musicwidgetlib.utils;

import resources.music.widget.Drawables;
import resources.music.widget.Strings;

/**
 * The widgets the picker offers, in its order: 4x4 grid, 4x4 list, 2x2, 4x1 transparent, 4x1
 * white.
 */
public class WidgetDataUtils {
    public static final int[] PREVIEW_IDS = {Drawables.widget_preview_grid, Drawables.widget_preview_list,
            Drawables.widget_preview_2x2, Drawables.widget_preview_4x1_transparent, Drawables.widget_preview_4x1_white};
    /** The picture of each item of the picker. */
    public static final int[] WIDGET_IDS = PREVIEW_IDS;
    public static final String[] WIDGET_NAMES = {"4x4", "4x4", "2x2", "4x1", "4x1"};
    public static final int[] WIDGET_DESC_IDS = {Strings.widget_desc_grid, Strings.widget_desc_list,
            Strings.widget_desc_2x2, Strings.widget_desc_4x1_transparent, Strings.widget_desc_4x1_white};
}
