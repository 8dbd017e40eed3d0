package utils;

import android.app.Activity;
import android.content.Context;

/**
 * The context that outlives a screen.
 */
public class ContextUtil {
    public static Context resolve(Activity activity) {
        return activity.getApplicationContext();
    }
}
