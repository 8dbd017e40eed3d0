/*
 * Each field is an alias of one R.id entry from this package's R class. Code can use these names
 * to find the loop panel's buttons, seek bar, time texts, labels and preview views. The fields are
 * static and final and are set once, when the class loads.
 */
package com.fenvaro.videoplayer;

/**
 * View ids of the player's loop panel.
 */
public class PlayerViewIds {
    public static final int leftButton = R.id.loop_left_button;
    public static final int rightButton = R.id.loop_right_button;
    public static final int thumbIcon = R.id.loop_thumb_icon;
    public static final int coverIcon = R.id.loop_cover_icon;
    public static final int previewLayout = R.id.loop_preview_layout;
    public static final int leftPanel = R.id.loop_left_panel;
    public static final int rightPanel = R.id.loop_right_panel;
    public static final int seekBar = R.id.loop_seek_bar;
    public static final int currentTimeText = R.id.loop_current_time;
    public static final int totalTimeText = R.id.loop_total_time;
    public static final int labelText = R.id.loop_label_text;
    public static final int hintText = R.id.loop_hint_text;
    public static final int dividerView = R.id.loop_divider;
}
