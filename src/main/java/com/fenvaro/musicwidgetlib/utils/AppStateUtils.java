/*
 * Static helpers for app and device state. The service check goes to DeviceUtils. The activity
 * checks compare class names with the tasks that ActivityManager.getRunningTasks reports. Screen
 * width is given in pixels, and dp conversion goes through DisplayUtils.
 */
package com.fenvaro.musicwidgetlib.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.fenvaro.music.base.net.utils.DisplayUtils;

import java.util.List;

import kx.music.equalizer.player.util.DeviceUtils;

/**
 * Whether the app's service runs and where its activities stand, by class name.
 */
public class AppStateUtils {

    public static boolean isServiceRunning(Context context, String className) {
        return DeviceUtils.isServiceRunning(context, className);
    }

    public static boolean isActivityOnTop(Context context, String className) {
        List<ActivityManager.RunningTaskInfo> tasks = runningTasks(context);
        // Looks only at the first task's top activity; an empty task list gives false.
        return !tasks.isEmpty() && tasks.get(0).topActivity != null
                && tasks.get(0).topActivity.getClassName().equals(className);
    }

    public static boolean isActivityRunning(Context context, String className) {
        for (ActivityManager.RunningTaskInfo task : runningTasks(context)) {
            ComponentName base = task.baseActivity;
            ComponentName top = task.topActivity;
            // Matches the class name at the bottom or top of any task; activities in between are
            // not checked.
            if ((base != null && base.getClassName().equals(className))
                    || (top != null && top.getClassName().equals(className))) {
                return true;
            }
        }
        return false;
    }

    public static int getScreenWidth(Context context) {
        // Width of the current display metrics, in pixels.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    /**
     * Launchers that say they pin widgets but never do; none is known here.
     */
    public static boolean isPinWidgetUnsupported() {
        // Always false, so callers treat every launcher as able to pin.
        return false;
    }

    private static List<ActivityManager.RunningTaskInfo> runningTasks(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all tasks the system will return; since API 21 that list is
        // limited to the caller's own tasks.
        return manager.getRunningTasks(Integer.MAX_VALUE);
    }
}
