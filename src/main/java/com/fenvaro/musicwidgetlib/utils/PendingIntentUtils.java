package com.fenvaro.musicwidgetlib.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenvaro.musicwidgetlib.helper.ServiceHelperActivity;

/**
 * The widgets' clicks: each goes to ServiceHelperActivity, which acts on the player or opens the
 * app.
 */
public class PendingIntentUtils {
    /** The relay's action that opens the app. */
    private static final String OPEN_APP = "click_widgt_picture";

    public static PendingIntent getActionIntent(Context context, String action) {
        Intent intent = new Intent(context, ServiceHelperActivity.class)
                .setAction(action)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The list widget's buttons; no receiver handles these actions, the relay activity does.
     */
    public static PendingIntent getBroadcast(Context context, String action) {
        return getActionIntent(context, action);
    }

    public static PendingIntent getContentIntent(Context context) {
        return getActionIntent(context, OPEN_APP);
    }

    public static PendingIntent getLaunchIntent(Context context) {
        return getActionIntent(context, OPEN_APP);
    }

    public static PendingIntent getActivity(Context context) {
        return getActionIntent(context, OPEN_APP);
    }
}
