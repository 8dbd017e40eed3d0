/*
 * A SurfaceView-based render target for a video player that sizes itself through an
 * AspectRatioHelper and forwards its holder's create, change and destroy events to a registered
 * RenderCallback. The helper is fed the video size, display size and aspect ratio, and each setter
 * requests a new layout so onMeasure applies the result. Each surface event gives the callback a
 * fresh SurfaceHolderSurface, which passes the holder to VideoPlayer.setDisplay when bindPlayer is
 * called. A callback must be set before the surface is created, or that creation event is not
 * delivered.
 */
package com.fenvaro.coplayer.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import lib.core.player.engine.VideoPlayer;
import lib.core.player.render.AspectRatioHelper;

import java.lang.ref.WeakReference;

public class CoSurfaceView extends SurfaceView implements RenderView, SurfaceHolder.Callback {
    public final String tag = getClass().getSimpleName();
    private AspectRatioHelper aspectHelper = new AspectRatioHelper();
    private boolean released;
    private RenderCallback renderCallback;

    public CoSurfaceView(Context context) {
        this(context, null);
    }

    public CoSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registering in the constructor means the holder's surface events reach this view from
        // the first creation onward.
        getHolder().addCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The helper works out the final size from the measure specs and the stored video, display
        // and ratio values, and setMeasuredDimension replaces whatever the super call measured.
        aspectHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(aspectHelper.getMeasuredWidth(), aspectHelper.getMeasuredHeight());
    }

    @Override
    public View getRenderView() {
        return this;
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (renderCallback != null) {
            renderCallback.onSurfaceChanged(new SurfaceHolderSurface(holder), format, width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (renderCallback != null) {
            // The created event reports 0 by 0; the real size arrives with the surfaceChanged that
            // follows.
            renderCallback.onSurfaceCreated(new SurfaceHolderSurface(holder), 0, 0);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderCallback != null) {
            renderCallback.onSurfaceDestroyed(new SurfaceHolderSurface(holder));
        }
    }

    @Override
    public void setVideoSize(int width, int height) {
        aspectHelper.setVideoSize(width, height);
        // A zero dimension still goes to the helper, but the buffer is fixed only for a non-zero
        // pair: 1920 by 1080 fixes a 1920 by 1080 buffer, while 0 by 1080 leaves the buffer size
        // unchanged.
        if (width != 0 && height != 0) {
            getHolder().setFixedSize(width, height);
        }
        requestLayout();
    }


    @Override
    public void release() {
        // Only sets the flag read by isReleased; the surface belongs to the holder and is not
        // touched here.
        released = true;
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        aspectHelper.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    public void setDisplaySize(int width, int height) {
        // Non-positive sizes are ignored, so the helper keeps the previous display size and no
        // layout is requested.
        if (width <= 0 || height <= 0) return;
        aspectHelper.setDisplaySize(width, height);
        requestLayout();
    }

    @Override
    public void setRenderCallBack(RenderCallback callback) {
        this.renderCallback = callback;
    }


    /**
     * Rotation has no effect on this view.
     */
    @Override
    public void setVideoRotation(int degree) {

    }

    private static final class SurfaceHolderSurface implements SurfaceBinder {
        /**
         * Weak reference, so a binder kept by the callback does not keep the holder alive; once it
         * is cleared, bindPlayer does nothing.
         */
        private WeakReference<SurfaceHolder> holderRef;

        public SurfaceHolderSurface(SurfaceHolder holder) {
            this.holderRef = new WeakReference<>(holder);
        }

        @Override
        public void bindPlayer(VideoPlayer player) {
            if (player == null || holderRef.get() == null) return;
            player.setDisplay(holderRef.get());
        }
    }
}
