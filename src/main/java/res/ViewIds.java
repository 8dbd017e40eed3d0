package res;

import kx.music.equalizer.player.pro.R;

/**
 * View ids of the option rows and of the online screens' fragment container.
 */
public class ViewIds {
    public static final int radioButton = R.id.option_radio;
    public static final int titleView = R.id.option_title;
    public static final int durationView = R.id.option_duration;
    public static final int fragmentContainer = R.id.net_fragment_container;
}
