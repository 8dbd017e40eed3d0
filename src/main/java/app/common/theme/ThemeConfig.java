package app.common.theme;

import android.content.Context;

/**
 * The app's theme: the settings class that holds it, whether it follows the system, and the
 * primary colour.
 */
public class ThemeConfig {
    private static Context context;
    private static String settingsClass;
    private static boolean followSystem;
    private static int primaryColor;

    public static void init(Context ctx, String settingsClassName, boolean followSystemTheme) {
        context = ctx;
        settingsClass = settingsClassName;
        followSystem = followSystemTheme;
    }

    public static void setPrimaryColor(int color) {
        primaryColor = color;
    }
}
