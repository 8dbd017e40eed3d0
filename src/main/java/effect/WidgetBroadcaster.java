package effect;

import android.content.Context;

/**
 * The broadcasts by which the widgets switch the equalizer and the volume level (extra "enable")
 * and reset the level; each is the app's package name with its own suffix.
 */
public class WidgetBroadcaster {
    public static String getEqSwitchAction(Context context) {
        return context.getPackageName() + ".EQ_SWITCH";
    }

    public static String getVolumeSwitchAction(Context context) {
        return context.getPackageName() + ".VOLUME_SWITCH";
    }

    public static String getVolumeLevelResetAction(Context context) {
        return context.getPackageName() + ".VOLUME_LEVEL_RESET";
    }
}
