/*
 * Keeps the visualizer screen and a keep-screen-on switch in static fields. Callers call init,
 * then setEnabled, then apply; setEnabled alone changes no window.
 */
package com.fenvaro.visualizerlib.ui;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * Settings of the visualizer screen: while enabled, the screen stays on.
 */
public class UiSettings {
    /**
     * Weak, so this static field does not keep a destroyed activity alive; apply does nothing once
     * the activity has been collected.
     */
    private static WeakReference<Activity> activity;
    private static boolean enabled;

    public static void init(Activity screen, Context appContext, Context resourceContext) {
        activity = new WeakReference<>(screen);
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void apply() {
        Activity screen = activity.get();
        if (screen == null) {
            return;
        }
        if (enabled) {
            screen.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            screen.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
