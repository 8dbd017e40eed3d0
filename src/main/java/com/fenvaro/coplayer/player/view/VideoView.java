package com.fenvaro.coplayer.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.fenvaro.coplayer.render.CoSurfaceView;
import com.fenvaro.coplayer.render.RenderCallback;
import com.fenvaro.coplayer.render.RenderView;
import com.fenvaro.coplayer.render.SurfaceBinder;

import lib.core.player.engine.VideoPlayer;

/**
 * The player view: a render view centred in it, whose surface is handed to the player.
 */
public class VideoView extends FrameLayout implements RenderCallback {
    private final RenderView renderView;
    private VideoPlayer player;
    private SurfaceBinder surface;

    public VideoView(Context context) {
        this(context, (AttributeSet) null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, new CoSurfaceView(context));
    }

    /**
     * A player view that draws through the given render view (a CoTextureView for a view that
     * moves, as a floating window does).
     */
    public VideoView(Context context, RenderView renderView) {
        this(context, null, renderView);
    }

    private VideoView(Context context, AttributeSet attrs, RenderView renderView) {
        super(context, attrs);
        this.renderView = renderView;
        renderView.setRenderCallBack(this);
        addView(renderView.getRenderView(), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The player that draws into this view; it gets the surface now if there is one, or when it
     * comes.
     */
    public void setPlayer(VideoPlayer player) {
        this.player = player;
        if (surface != null) {
            surface.bindPlayer(player);
        }
    }

    public void setVideoSize(int width, int height) {
        renderView.setVideoSize(width, height);
    }

    @Override
    public void onSurfaceCreated(SurfaceBinder surface, int width, int height) {
        this.surface = surface;
        surface.bindPlayer(player);
    }

    @Override
    public void onSurfaceChanged(SurfaceBinder surface, int format, int width, int height) {
        this.surface = surface;
    }

    @Override
    public void onSurfaceDestroyed(SurfaceBinder surface) {
        this.surface = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
