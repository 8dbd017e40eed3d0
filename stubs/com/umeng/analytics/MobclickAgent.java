package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics SDK (not served here): events are only written to the log.
 */
public class MobclickAgent {
    public static void onEvent(Context context, String eventId, String value) {
        android.util.Log.d("MobclickAgent", eventId + ": " + value);
    }

    public static void onResume(Context context) {
        android.util.Log.d("MobclickAgent", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        android.util.Log.d("MobclickAgent", "pause " + context.getClass().getSimpleName());
    }
}
