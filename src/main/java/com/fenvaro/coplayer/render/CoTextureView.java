/*
 * A TextureView-based render target that sizes itself with an AspectRatioHelper and reports
 * SurfaceTexture availability, size changes and destruction to a RenderCallback. It passes a new
 * TextureSurface binder with each event. When takeOverSurfaceTexture is set, a destroyed
 * SurfaceTexture is kept instead of released. The next bindPlayer then either reattaches that
 * texture to the view or wraps it in a new Surface for the player. The Surface last handed to the
 * player is stored in the view, so release() frees it together with any kept texture.
 */
package com.fenvaro.coplayer.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import lib.core.player.engine.VideoPlayer;
import lib.core.player.render.AspectRatioHelper;

import java.lang.ref.WeakReference;

public class CoTextureView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {

    private AspectRatioHelper sizeHelper;
    private RenderCallback renderCallback;

    /**
     * The Surface last given to the player by a TextureSurface binder; release() frees and clears
     * it.
     */
    private Surface surface;
    private boolean released;
    /**
     * When true, onSurfaceTextureDestroyed keeps the texture in savedSurfaceTexture and tells
     * TextureView not to release it.
     */
    private boolean takeOverSurfaceTexture;
    private SurfaceTexture savedSurfaceTexture;

    public CoTextureView(Context context) {
        this(context, null);
    }

    public CoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getClass().getSimpleName();
        sizeHelper = new AspectRatioHelper();
        setSurfaceTextureListener(this);
    }

    @Override
    public View getRenderView() {
        return this;
    }

    @Override
    public void setVideoSize(int width, int height) {
        sizeHelper.setVideoSize(width, height);
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        sizeHelper.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    public void setDisplaySize(int width, int height) {
        if (width <= 0 || height <= 0) return;
        sizeHelper.setDisplaySize(width, height);
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        // The helper accounts for the angle when measuring, and the view rotates its own content
        // by the same number of degrees.
        sizeHelper.setVideoRotation(degree);
        setRotation(degree);
    }

    @Override
    public void setRenderCallBack(RenderCallback callback) {
        renderCallback = callback;
    }

    @Override
    public boolean isReleased() {
        return this.released;
    }

    public boolean isTakeOverSurfaceTexture() {
        return takeOverSurfaceTexture;
    }

    public void setTakeOverSurfaceTexture(boolean takeOverSurfaceTexture) {
        this.takeOverSurfaceTexture = takeOverSurfaceTexture;
    }

    public Surface getSurface() {
        return surface;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public SurfaceTexture getVSurfaceTexture() {
        return this.savedSurfaceTexture;
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // On API 19 and below, onSurfaceTextureDestroyed returns false, so the view frees its
            // kept texture and Surface itself when it is detached; any exception from this or from
            // the super call is printed and not rethrown.
            if (android.os.Build.VERSION.SDK_INT <= 19) {
                release();
            }
            super.onDetachedFromWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        sizeHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(sizeHelper.getMeasuredWidth(), sizeHelper.getMeasuredHeight());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (renderCallback != null) {
            renderCallback.onSurfaceCreated(new TextureSurface(this, surface), width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (renderCallback != null) {
            renderCallback.onSurfaceDestroyed(new TextureSurface(this, surface));
        }
        // The return value tells TextureView whether to release the texture itself. It is true
        // only above API 19 with take-over off: on API 28 with take-over on it returns false and
        // the texture survives in savedSurfaceTexture, and on API 19 it is false either way.
        if (takeOverSurfaceTexture) {
            savedSurfaceTexture = surface;
        }
        return android.os.Build.VERSION.SDK_INT > 19 && !takeOverSurfaceTexture;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (renderCallback != null) {
            // A TextureView exposes no pixel format, so 0 is passed in its place.
            renderCallback.onSurfaceChanged(new TextureSurface(this, surface), 0, width, height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void release() {
        // Each reference is nulled after release, so a second call releases nothing twice;
        // removing the listener stops any further events from reaching the render callback.
        if (savedSurfaceTexture != null) {
            savedSurfaceTexture.release();
            savedSurfaceTexture = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        setSurfaceTextureListener(null);
        released = true;
    }

    private static final class TextureSurface implements SurfaceBinder {

        private WeakReference<Surface> surfaceRef;
        private WeakReference<CoTextureView> viewRef;

        public TextureSurface(CoTextureView view, SurfaceTexture texture) {
            // A new Surface is made for every event and only this weak reference holds it, so it
            // can be collected before bindPlayer runs; the fallback branch then sets no surface.
            this.surfaceRef = new WeakReference<>(new Surface(texture));
            this.viewRef = new WeakReference<>(view);
        }

        public CoTextureView getView() {
            if (viewRef != null) {
                return viewRef.get();
            }
            return null;
        }

        @Override
        public void bindPlayer(VideoPlayer player) {
            CoTextureView view = getView();
            if (player == null || surfaceRef == null || view == null) return;
            // A kept texture counts as usable when it exists and, from API 26, has not been
            // released; below that level its state cannot be queried, so it is assumed usable.
            SurfaceTexture savedSurfaceTexture = view.getVSurfaceTexture();
            boolean surfaceTextureAvailable = false;
            if (savedSurfaceTexture != null) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    surfaceTextureAvailable = !savedSurfaceTexture.isReleased();
                } else {
                    surfaceTextureAvailable = true;
                }
            }
            if (view.isTakeOverSurfaceTexture() && surfaceTextureAvailable && android.os.Build.VERSION.SDK_INT >= 16) {
                // If the view now shows a different texture, that texture is released and the kept
                // one is attached to the view, and no surface is given to the player here. If the
                // kept texture is already attached, the previous Surface is released and the
                // player gets a new Surface over the kept texture.
                if (!savedSurfaceTexture.equals(view.getSurfaceTexture())) {
                    view.getSurfaceTexture().release();
                    view.setSurfaceTexture(savedSurfaceTexture);
                } else {
                    Surface savedSurface = view.getSurface();
                    if (savedSurface != null) {
                        savedSurface.release();
                    }
                    Surface newSurface = new Surface(savedSurfaceTexture);
                    player.setSurface(newSurface);
                    view.setSurface(newSurface);
                }

            } else {
                // Without take-over, the player gets the Surface made for this event, and the view
                // records it so release() can free it.
                Surface surface = surfaceRef.get();
                if (surface != null) {
                    player.setSurface(surface);
                    view.setSurface(surface);
                }
            }
        }
    }
}
