package com.fenvaro.coplayer.render;

/**
 * Told when a render view's surface comes, changes and goes.
 */
public interface RenderCallback {
    void onSurfaceCreated(SurfaceBinder surface, int width, int height);

    void onSurfaceChanged(SurfaceBinder surface, int format, int width, int height);

    void onSurfaceDestroyed(SurfaceBinder surface);
}
