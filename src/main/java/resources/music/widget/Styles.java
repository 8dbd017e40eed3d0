package resources.music.widget;

import kx.music.equalizer.player.pro.R;

/**
 * The widget library's resource ids (style), from the app's one resource set.
 */
public class Styles {
    public static final int widget_theme = R.style.widget_theme;
}
