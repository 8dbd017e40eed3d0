/*
 * Shows a view as a window above other apps and drags it with the finger. The constructor fills
 * the layout params and posts the add to the main thread, so a listener set right after
 * construction still hears onShow, and a close() before that post runs keeps the window from being
 * added. The owning view forwards its intercept and touch events: the intercept step records where
 * finger and window started and takes the gesture past the touch slop, and the touch step moves
 * the window by the finger's offset.
 */
package com.fenvaro.coplayer.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * Puts a view on the screen as a window over other apps and moves it with the finger. The window
 * opens as soon as the view's owner has set it up (on the next main-thread turn).
 */
public class WindowDragController {
    private final WindowManager windowManager;
    private final View host;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final int touchSlop;
    private FloatingWindowListener listener;
    private boolean attached;
    private boolean closed;
    private boolean dragEnable = true;
    private boolean dragging;
    private float downX;
    private float downY;
    private int startX;
    private int startY;

    public WindowDragController(Context context, View host, WindowConfig config) {
        this.host = host;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Not focusable, so the window takes no key focus and touches outside it reach what lies
        // behind. No layout limits lets it be dragged partly off screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSLUCENT;
        // Top-start gravity makes params.x and params.y the offset of the window's top-left corner
        // from the screen's.
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = config.width;
        params.height = config.height;
        params.x = config.x;
        params.y = config.y;
        new Handler(Looper.getMainLooper()).post(this::attach);
    }

    private void attach() {
        if (closed) {
            return;
        }
        windowManager.addView(host, params);
        attached = true;
        if (listener != null) {
            listener.onShow();
        }
    }

    public void setOnFloatingWindowListener(FloatingWindowListener listener) {
        this.listener = listener;
    }

    public void close() {
        // This is set even before attaching, so a pending attach does nothing. A second close
        // finds attached false and returns without calling the listener again.
        closed = true;
        if (!attached) {
            return;
        }
        windowManager.removeView(host);
        attached = false;
        if (listener != null) {
            listener.onClose();
        }
    }

    /** This window has no minimised state. */
    public boolean isMinimized() {
        return false;
    }

    public boolean isAttached() {
        return attached;
    }

    public void setWindowSize(int width, int height) {
        params.width = width;
        params.height = height;
        // Before the window is added the size is only stored, and addView picks it up.
        if (attached) {
            windowManager.updateViewLayout(host, params);
        }
    }

    public int getWindowHeight() {
        return params.height;
    }

    public int getWindowWidth() {
        return params.width;
    }

    /** Takes the touch from the window's children once the finger has moved far enough. */
    public boolean handleInterceptTouchEvent(MotionEvent event) {
        if (!dragEnable) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates are used because the window moves under the finger, which
            // would shift view-local ones.
            downX = event.getRawX();
            downY = event.getRawY();
            startX = params.x;
            startY = params.y;
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Once this returns true, the rest of the gesture goes to the touch handler instead of
            // the children.
            dragging = Math.abs(event.getRawX() - downX) > touchSlop || Math.abs(event.getRawY() - downY) > touchSlop;
        }
        return dragging;
    }

    /** Moves the window with the finger. */
    public boolean handleTouchEvent(MotionEvent event) {
        if (!dragEnable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down that no child took arrives here and must record the start point too.
                handleInterceptTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A window at x 100 with the finger down at raw x 300 and now at 340 moves to 140.
                params.x = startX + (int) (event.getRawX() - downX);
                params.y = startY + (int) (event.getRawY() - downY);
                if (attached) {
                    windowManager.updateViewLayout(host, params);
                }
                return true;
            default:
                // Up, cancel and any other action end the drag, and the window stays where it is.
                dragging = false;
                return true;
        }
    }

    public void setDragEnable(boolean enabled) {
        dragEnable = enabled;
    }
}
