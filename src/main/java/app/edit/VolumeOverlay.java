/*
 * Shows a floating vertical volume bar as a window overlay when a volume key is pressed, and hides
 * it after 4 s without activity. A lazily created singleton holds the view, the window manager and
 * the layout params. The first key press creates and adds the view; later presses only adjust its
 * progress and restart the timer. Changes are sent as VOLUME_CHANGED broadcasts carrying the
 * progress value. release, also run by the hide message, removes the view and drops the singleton,
 * so the next key press starts over with a new instance.
 */
package app.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.fenvaro.music.base.net.utils.DisplayUtils;

import com.fenvaro.musicplayer8.ui.view.VolumeView;

public class VolumeOverlay {
    private VolumeView volumeView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    private static final int MSG_HIDE = 101;
    /**
     * Bound to the main looper, so the delayed hide and release always run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_HIDE) {
                release();
            }
        }
    };

    /**
     * Marked volatile so that the double-checked locking in getInstance never sees a partly built
     * instance.
     */
    private static volatile VolumeOverlay instance;

    public static VolumeOverlay getInstance() {
        if (instance == null) {
            synchronized (VolumeOverlay.class) {
                if (instance == null) {
                    instance = new VolumeOverlay();
                }
            }
        }

        return instance;
    }

    /**
     * Adds the view only when the view, manager and params all exist. Any failure is printed
     * rather than thrown.
     */
    private void addOverlay() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    if (volumeView != null && windowManager != null && layoutParams != null) {
                        windowManager.addView(volumeView, layoutParams);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    private void removeOverlay() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    if (volumeView != null && windowManager != null) {
                        windowManager.removeViewImmediate(volumeView);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs the task at once on the main thread; from any other thread it posts the task to the
     * main looper.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * A null context is ignored. Receivers read the progress from "volume_progress" and the source
     * flag from "volume_from_user".
     */
    public static void sendVolumeBroadcast(Context context, int value, boolean fromUser) {
        if (context == null) return;
        Intent intent = new Intent("kx.music.equalizer.player.VOLUME_CHANGED");
        intent.putExtra("volume_progress", value);
        intent.putExtra("volume_from_user", fromUser);
        context.sendBroadcast(intent);
    }

    /**
     * Uses a 50×250 dp bar inset 15 dp from the right. Gravity is LEFT, so x is measured from the
     * left edge: with w = 150 px and margin = 45 px on a 1080 px wide screen, x = 1080 − 150 − 45
     * = 885.
     */
    private void showVolume(final Context context, boolean isUp) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        int screenW = windowManager.getDefaultDisplay().getWidth();
        windowManager.getDefaultDisplay().getHeight();

        int w = DisplayUtils.dpToPx(context, 50);
        int h = DisplayUtils.dpToPx(context, 250);
        int margin = DisplayUtils.dpToPx(context, 15);

        // The view and params are created only when no view exists, that is, on the first press
        // after creation or release.
        if (volumeView == null) {
            volumeView = new VolumeView(context);
            volumeView.setBackgroundResource(2131230937);

            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
                layoutParams.format = PixelFormat.RGBA_8888;
                // Touches outside the bar go to the windows behind it, and the overlay never takes
                // key focus, so volume keys keep reaching the underlying window.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                layoutParams.width = w;
                layoutParams.height = h;
                // Place the overlay near the right edge of the screen
                layoutParams.x = screenW - w - margin;
            }

            addOverlay();
        }

        volumeView.adjustProgress(isUp);
        // The listener is replaced on each press, so broadcasts use the context of the latest
        // call.
        volumeView.setOnVolumeChangeListener(new VolumeView.VolumeChangeListener() {
            @Override
            public void onUserVolumeChanged(int value) {
                // Dragging restarts the 4 s hide timer. onVolumeProgressChanged only broadcasts.
                if (handler != null) {
                    handler.removeMessages(MSG_HIDE);
                    handler.sendEmptyMessageDelayed(MSG_HIDE, 4000);
                }
                sendVolumeBroadcast(context, value, true);
            }

            @Override
            public void onVolumeProgressChanged(int value) {
                sendVolumeBroadcast(context, value, true);
            }
        });

        // Each key press restarts the 4 s countdown; for example, presses at 0 s and 3 s hide the
        // bar at 7 s.
        if (handler != null) {
            handler.removeMessages(MSG_HIDE);
            handler.sendEmptyMessageDelayed(MSG_HIDE, 4000);
        }
    }

    /**
     * Returns true only for volume up and volume down, after showing the bar; any other key
     * returns false and shows nothing.
     */
    public boolean onVolumeKey(Context context, int keyCode) {
        switch (keyCode) {
            default:
                return false;
            case KeyEvent.KEYCODE_VOLUME_UP:
                showVolume(context, true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                showVolume(context, false);
                return true;
        }
    }

    /**
     * Clears all state, including the singleton, so getInstance afterwards builds a new object and
     * the next press creates a new view.
     */
    public void release() {
        if (handler != null) {
            handler.removeMessages(MSG_HIDE);
        }
        removeOverlay();
        volumeView = null;
        layoutParams = null;
        windowManager = null;
        instance = null;
    }
}
