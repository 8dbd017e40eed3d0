package lib.common.permission;

import android.content.Context;

import app.musicplayer.support.PermissionHelper;

/**
 * Where the app starts: the main screen when the songs can be read, else the permission screen.
 */
public class PermissionUtils {
    public static Class getLaunchActivity(Context context, Class main, Class permission) {
        return PermissionHelper.hasStoragePermission(context) ? main : permission;
    }
}
