/*
 * A FrameLayout that hosts one optional child view in a draggable floating window whose placement,
 * size and attachment are handled by a WindowDragController built from the given WindowConfig.
 * Touch events go to the controller first and reach FrameLayout handling only when the controller
 * does not consume them. The controller's show and close events pass through an internal listener,
 * which calls onDragEnd on close and then forwards both events to the listener set from outside,
 * if any.
 */
package com.fenvaro.coplayer.window;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class FloatingWindow extends FrameLayout {
    private WindowDragController controller;
    private FloatingWindowListener listener;
    /**
     * Registered with the controller once in the constructor, so setOnFloatingWindowListener can
     * swap the outer listener without re-registering with the controller.
     */
    private FloatingWindowListener windowListener = new FloatingWindowListener() {
        @Override
        public void onShow() {
            if (listener != null) {
                listener.onShow();
            }
        }


        @Override
        public void onClose() {
            onDragEnd();
            if (listener != null) {
                listener.onClose();
            }
        }
    };

    public FloatingWindow(Context context, View view, WindowConfig config) {
        super(context);
        if (view != null) {
            this.addView(view);
        }
        controller = new WindowDragController(context, this, config);
        controller.setOnFloatingWindowListener(windowListener);
    }

    public void onDragEnd() {

    }

    public void close() {
        controller.close();
    }

    public boolean isMinimized() {
        return controller.isMinimized();
    }

    public boolean isAttached() {
        return controller.isAttached();
    }

    public void setWindowSize(int width, int height) {
        controller.setWindowSize(width, height);
    }

    public int getWindowHeight() {
        return controller.getWindowHeight();
    }

    public int getWindowWidth() {
        return controller.getWindowWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return controller.handleInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return controller.handleTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setDragEnable(boolean enabled) {
        controller.setDragEnable(enabled);
    }

    public void setOnFloatingWindowListener(FloatingWindowListener listener) {
        this.listener = listener;
    }
}
