package permission;

import android.content.Context;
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
}
