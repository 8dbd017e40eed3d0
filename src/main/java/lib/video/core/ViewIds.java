/*
 * Maps the view names of the video library's screens onto the host app's view ids; toolbar is the
 * only one whose resource name differs.
 */
package lib.video.core;

import kx.music.equalizer.player.pro.R;

/** The views of the video library's screens. */
public class ViewIds {
    public static final int toolbar = R.id.video_toolbar;
    public static final int fl_ad = R.id.fl_ad;
    public static final int refresh_layout = R.id.refresh_layout;
    public static final int fl_container = R.id.fl_container;
    public static final int tab_layout = R.id.tab_layout;
    public static final int view_pager = R.id.view_pager;
}
