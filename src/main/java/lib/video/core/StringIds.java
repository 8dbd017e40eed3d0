/*
 * Maps the text names the video library uses onto the host app's string resources, so library code
 * reads these constants instead of resource names.
 */
package lib.video.core;

import kx.music.equalizer.player.pro.R;

/** The video library's texts. */
public class StringIds {
    public static final int no_permission = R.string.video_no_permission;
    public static final int ok = R.string.ok;
    public static final int local_video = R.string.local_video;
    public static final int folder = R.string.video_folder;
    public static final int video = R.string.video_tab;
    public static final int encrypt_title = R.string.encrypt_title;
    public static final int action_search = R.string.video_action_search;
}
