/*
 * Holds the player's effect and control switches (vibration, shake, fade, lock screen, headset
 * buttons, swipe back, visualizer, lyrics) in one eagerly created instance. Fields start at the
 * same defaults that load uses, so reads before load match a device with no stored values. load
 * copies every value from SharedPrefs; each setter changes one field and writes it back under the
 * same key, keeping memory and storage in step. Getters only return the fields and never read
 * storage.
 */
package app.musicplayer.support;

import android.content.Context;

/**
 * Process-wide cache of the effect and control settings, read by load.
 */
public class EffectSettings {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final EffectSettings instance = new EffectSettings();
    private boolean vibrationEnabled;
    private boolean shakeEnabled;
    /**
     * Default 100, as in load; no setter in this class changes it, only load.
     */
    private int shakeSensitivity = 100;
    private boolean fadeEnabled;
    private boolean lockscreenEnabled;
    private boolean lockscreenAlbumEnabled = true;
    private boolean headsetControlEnabled = true;
    private boolean swipeBackEnabled;
    private boolean visualizerEnabled = true;
    private boolean lyricEnabled = true;

    public static EffectSettings getInstance() {
        return instance;
    }

    /**
     * The settings as they stand now.
     */
    public EffectSettings getCurrent() {
        // Returns the shared instance itself, not a copy, so later setter calls show through any
        // reference to it.
        return this;
    }

    /**
     * Overwrites every field from storage; the casts expect each key to hold a boolean, or an int
     * for shake_sensitivity.
     */
    public void load(Context context) {
        vibrationEnabled = (boolean) SharedPrefs.get(context, "enable_vibration", false);
        shakeEnabled = (boolean) SharedPrefs.get(context, "enable_shake", false);
        shakeSensitivity = (int) SharedPrefs.get(context, "shake_sensitivity", 100);
        fadeEnabled = (boolean) SharedPrefs.get(context, "enable_fade", false);
        lockscreenEnabled = (boolean) SharedPrefs.get(context, "enable_lockscreen", false);
        lockscreenAlbumEnabled = (boolean) SharedPrefs.get(context, "lockscreen_album", true);
        // headsetControlEnabled has no setter in this class, so it changes only here.
        headsetControlEnabled = (boolean) SharedPrefs.get(context, "headset_next_previous", true);
        swipeBackEnabled = (boolean) SharedPrefs.get(context, "enable_swipe_back", false);
        visualizerEnabled = (boolean) SharedPrefs.get(context, "enable_visualizer", true);
        lyricEnabled = (boolean) SharedPrefs.get(context, "enable_lyric", true);
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public boolean isShakeEnabled() {
        return shakeEnabled;
    }

    public int getShakeSensitivity() {
        return shakeSensitivity;
    }

    public boolean isFadeEnabled() {
        return fadeEnabled;
    }

    public boolean isLockscreenEnabled() {
        return lockscreenEnabled;
    }

    public boolean isLockscreenAlbumEnabled() {
        return lockscreenAlbumEnabled;
    }

    public boolean isHeadsetControlEnabled() {
        return headsetControlEnabled;
    }

    public boolean isSwipeBackEnabled() {
        return swipeBackEnabled;
    }

    public boolean isVisualizerEnabled() {
        return visualizerEnabled;
    }

    public boolean isLyricEnabled() {
        return lyricEnabled;
    }

    // Each setter keeps the value and stores it under the key load reads.

    public void setVibrationEnabled(Context context, boolean enabled) {
        vibrationEnabled = enabled;
        SharedPrefs.put(context, "enable_vibration", enabled);
    }

    public void setShakeEnabled(Context context, boolean enabled) {
        shakeEnabled = enabled;
        SharedPrefs.put(context, "enable_shake", enabled);
    }

    public void setFadeEnabled(Context context, boolean enabled) {
        fadeEnabled = enabled;
        SharedPrefs.put(context, "enable_fade", enabled);
    }

    public void setLockscreenEnabled(Context context, boolean enabled) {
        lockscreenEnabled = enabled;
        SharedPrefs.put(context, "enable_lockscreen", enabled);
    }

    public void setLockscreenAlbumEnabled(Context context, boolean enabled) {
        lockscreenAlbumEnabled = enabled;
        SharedPrefs.put(context, "lockscreen_album", enabled);
    }

    public void setSwipeBackEnabled(Context context, boolean enabled) {
        swipeBackEnabled = enabled;
        SharedPrefs.put(context, "enable_swipe_back", enabled);
    }

    public void setVisualizerEnabled(Context context, boolean enabled) {
        visualizerEnabled = enabled;
        SharedPrefs.put(context, "enable_visualizer", enabled);
    }

    public void setLyricEnabled(Context context, boolean enabled) {
        lyricEnabled = enabled;
        SharedPrefs.put(context, "enable_lyric", enabled);
    }
}
