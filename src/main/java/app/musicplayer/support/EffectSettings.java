package app.musicplayer.support;

import android.content.Context;

/**
 * Process-wide cache of the effect and control settings, read by load.
 */
public class EffectSettings {
    private static final EffectSettings instance = new EffectSettings();
    private boolean vibrationEnabled;
    private boolean shakeEnabled;
    private int shakeSensitivity = 100;
    private boolean fadeEnabled;
    private boolean lockscreenEnabled;
    private boolean lockscreenAlbumEnabled = true;
    private boolean headsetControlEnabled = true;

    public static EffectSettings getInstance() {
        return instance;
    }

    /**
     * The settings as they stand now.
     */
    public EffectSettings getCurrent() {
        return this;
    }

    public void load(Context context) {
        vibrationEnabled = (boolean) SharedPrefs.get(context, "enable_vibration", false);
        shakeEnabled = (boolean) SharedPrefs.get(context, "enable_shake", false);
        shakeSensitivity = (int) SharedPrefs.get(context, "shake_sensitivity", 100);
        fadeEnabled = (boolean) SharedPrefs.get(context, "enable_fade", false);
        lockscreenEnabled = (boolean) SharedPrefs.get(context, "enable_lockscreen", false);
        lockscreenAlbumEnabled = (boolean) SharedPrefs.get(context, "lockscreen_album", true);
        headsetControlEnabled = (boolean) SharedPrefs.get(context, "headset_next_previous", true);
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
}
