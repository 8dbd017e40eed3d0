package resources.music.widget;

import kx.music.equalizer.player.pro.R;

/**
 * The widget library's resource ids (menu), from the app's one resource set.
 */
public class Menus {
    public static final int widget_toolbar_menu = R.menu.widget_toolbar_menu;
}
