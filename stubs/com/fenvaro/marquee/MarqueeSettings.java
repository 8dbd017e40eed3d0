package com.fenvaro.marquee;

import android.app.Activity;

/**
 * Stand-in for the marquee library's window set-up; the stand-in border needs none.
 */
public class MarqueeSettings {
    public static void init(Activity activity, boolean fullScreen) {
    }
}
