package resources.music.widget;

import kx.music.equalizer.player.pro.R;

/**
 * The widget library's resource ids (color), from the app's one resource set.
 */
public class Colors {
    public static final int music8colorPrimary = R.color.music8colorPrimary;
    public static final int music8pagercolor = R.color.music8pagercolor;
}
