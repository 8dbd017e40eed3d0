/*
 * Gives video code four layout resource ids under its own names, each set from the layout id of
 * the same name.
 */
package lib.video.core;

import kx.music.equalizer.player.pro.R;

/** The video library's screens. */
public class LayoutIds {
    public static final int activity_video = R.layout.activity_video;
    public static final int activity_video_tmp = R.layout.activity_video_tmp;
    public static final int activity_private_videos = R.layout.activity_private_videos;
    public static final int activity_folder_details = R.layout.activity_folder_details;
}
