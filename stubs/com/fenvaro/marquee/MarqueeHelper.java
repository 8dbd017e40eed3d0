package com.fenvaro.marquee;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the marquee library: the border is shown while music plays, hidden otherwise.
 */
public class MarqueeHelper {
    public static void updatePlayState(Activity activity, MarqueeSweepGradientView view, boolean playing) {
        view.setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
    }
}
