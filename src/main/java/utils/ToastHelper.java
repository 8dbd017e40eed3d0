/*
 * Shows the text of a string resource as a short toast in the given context.
 */
package utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of string resources.
 */
public class ToastHelper {
    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
