package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Colours of the app's resources.
 */
public class ColorResolver {
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
