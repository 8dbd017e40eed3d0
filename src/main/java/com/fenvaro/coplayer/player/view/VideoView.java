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
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView = new CoSurfaceView(context);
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
