/*
 * Adds one floating icon to the window manager, kept in static fields, that starts MainActivity in
 * a new task when tapped. request does nothing more when the view already exists, and release
 * removes it so a later request can add it again.
 */
package overlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import kx.music.equalizer.player.MainActivity;
import kx.music.equalizer.player.pro.R;

/**
 * The floating button over other apps that opens the player. Without the overlay permission the
 * callback is told instead.
 */
public class OverlayPermissionHelper {
    private static WindowManager windowManager;
    private static ImageView floatingView;

    public static void request(Context context, OverlayPermissionCallback callback) {
        if (!Settings.canDrawOverlays(context)) {
            callback.onOverlayPermissionDenied();
            return;
        }
        if (floatingView != null) {
            return;
        }
        // The application context is used so the static view holds no reference to the calling
        // activity.
        Context appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        floatingView = new ImageView(appContext);
        floatingView.setImageResource(R.drawable.ic_notification);
        floatingView.setOnClickListener(v -> appContext.startActivity(new Intent(appContext, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        // API 26 and later require TYPE_APPLICATION_OVERLAY for overlays; FLAG_NOT_FOCUSABLE lets
        // key input go to the window behind.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Pinned to the end edge (the right in left-to-right layouts) and centred vertically.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(floatingView, params);
    }

    public static void release() {
        // Does nothing if request never added a view.
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
    }
}
