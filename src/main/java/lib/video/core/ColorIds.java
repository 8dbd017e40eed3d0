/*
 * Gives video code two colour resource ids under names of its own.
 */
package lib.video.core;

import kx.music.equalizer.player.pro.R;

/** The video library's colours. */
public class ColorIds {
    public static final int videoColorPrimary = R.color.video_color_primary;
    public static final int videoColorAccent = R.color.video_color_accent;
}
