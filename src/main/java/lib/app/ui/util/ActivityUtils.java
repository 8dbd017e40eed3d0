package lib.app.ui.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Window set-up done before a screen builds its views.
 */
public class ActivityUtils {
    /**
     * Lets the screen draw under a transparent status bar; with lightStatusBar, the bar's icons
     * are dark.
     */
    public static void prepareWindow(Activity activity, boolean lightStatusBar) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        activity.getWindow().getDecorView().setSystemUiVisibility(
                lightStatusBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags);
    }
}
