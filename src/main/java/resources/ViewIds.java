package resources;

import kx.music.equalizer.player.pro.R;

/**
 * View ids of the bottom option sheets and their rows.
 */
public class ViewIds {
    public static final int sheetTitle = R.id.sheet_title;
    public static final int sheetSubtitle = R.id.sheet_subtitle;
    public static final int sheetOptions = R.id.sheet_options;
    public static final int optionContainer = R.id.option_container;
    public static final int optionLabel = R.id.option_label;
    public static final int optionIcon = R.id.option_icon;
}
