package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics SDK (not served here): events are only written to the log.
 */
public class MobclickAgent {
    public static void onEvent(Context context, String eventId, String value) {
        android.util.Log.d("MobclickAgent", eventId + ": " + value);
    }
}
