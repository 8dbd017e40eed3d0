package com.fenvaro.coplayer.render;

import android.view.View;

/**
 * A view the video is drawn into (CoSurfaceView, CoTextureView).
 */
public interface RenderView {
    View getRenderView();

    void setVideoSize(int width, int height);

    void setAspectRatio(int aspectRatio);

    void setDisplaySize(int width, int height);

    void setVideoRotation(int degree);

    void setRenderCallBack(RenderCallback callback);

    boolean isReleased();

    void release();
}
