package permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Whether the app may draw over other apps.
 */
public class OverlayPermission {
    private static final OverlayPermission instance = new OverlayPermission();

    public static OverlayPermission getInstance() {
        return instance;
    }

    public boolean isGranted(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean hasPermission(Context context) {
        return instance.isGranted(context);
    }

    /** Opens the system screen where the user allows the app to draw over other apps. */
    public static void requestPermission(Context context) {
        context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
