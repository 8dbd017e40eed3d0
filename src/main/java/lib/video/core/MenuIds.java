package lib.video.core;

import kx.music.equalizer.player.pro.R;

/** The video library's menus. */
public class MenuIds {
    public static final int menu_video = R.menu.menu_video;
}
