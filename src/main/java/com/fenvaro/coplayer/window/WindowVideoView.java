/*
 * A VideoView that renders through a CoTextureView and becomes a draggable floating window through
 * a WindowDragController built from the given WindowConfig. Touch events go to the controller
 * first and reach VideoView handling only when it does not consume them. The floating-window
 * listener is registered directly on the controller.
 */
package com.fenvaro.coplayer.window;

import android.content.Context;
import android.view.MotionEvent;

import com.fenvaro.coplayer.player.view.VideoView;
import com.fenvaro.coplayer.render.CoTextureView;

public class WindowVideoView extends VideoView {

    private WindowDragController controller;

    public WindowVideoView(Context context, WindowConfig config) {
        super(context, new CoTextureView(context));
        controller = new WindowDragController(context, this, config);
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
        controller.setOnFloatingWindowListener(listener);
    }
}
