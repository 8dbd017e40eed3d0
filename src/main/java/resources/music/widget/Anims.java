package resources.music.widget;

import kx.music.equalizer.player.pro.R;

/**
 * The widget library's resource ids (anim), from the app's one resource set.
 */
public class Anims {
    public static final int activity_wi_slide_left_in = R.anim.activity_wi_slide_left_in;
    public static final int activity_wi_slide_right_out = R.anim.activity_wi_slide_right_out;
}
