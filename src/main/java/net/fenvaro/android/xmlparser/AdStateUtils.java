package net.fenvaro.android.xmlparser;

import android.content.Context;

import app.musicplayer.support.SharedPrefs;

/**
 * Whether ads are off: bought off ("is_remove_ads"), or switched off for the app.
 */
public class AdStateUtils {
    public static boolean isAdFree(Context context) {
        return (Boolean) SharedPrefs.get(context, "is_remove_ads", false);
    }

    public static boolean isAdDisabled(Context context) {
        return (Boolean) SharedPrefs.get(context, "is_ad_disabled", false);
    }
}
