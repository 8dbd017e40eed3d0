package lib.common.music.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

/**
 * Home-screen widget helpers.
 */
public class WidgetUtils {
    /**
     * Asks the launcher to pin the widget, showing the preview; nothing happens where it can't.
     */
    public static void requestPinWidget(Context context, Class<?> provider, RemoteViews preview) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager.isRequestPinAppWidgetSupported()) {
            Bundle extras = new Bundle();
            extras.putParcelable(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW, preview);
            manager.requestPinAppWidget(new ComponentName(context, provider), extras, null);
        }
    }
}
