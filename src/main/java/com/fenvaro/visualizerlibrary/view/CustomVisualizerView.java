/*
 * Captures FFT data from one audio session with android.media.audiofx.Visualizer and hands each
 * frame to the current renderer when the view draws. setActive creates or reuses the Visualizer
 * and turns capture on or off. The capture callback stores a copy of each frame and asks for a
 * redraw, and release frees the Visualizer. Nothing is drawn until a renderer is set and the first
 * frame has arrived.
 */
package com.fenvaro.visualizerlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import visualizer.VisualizerRenderer;

/**
 * Shows the spectrum of an audio session, captured by android.media.audiofx.Visualizer and drawn
 * by the renderer.
 */
public class CustomVisualizerView extends View {
    /**
     * Samples per capture; the capture size has to be set while the Visualizer is disabled, which
     * is why it is set right after construction. The rate below works out to ten frames per
     * second.
     */
    private static final int CAPTURE_SIZE = 512;
    /** Captures per 1000 seconds. */
    private static final int CAPTURE_RATE = 10000;

    private VisualizerRenderer renderer;
    private float scaleHeight = 1.0F;
    private Visualizer visualizer;
    private int audioSession;
    private byte[] fft;

    public CustomVisualizerView(Context context) {
        super(context);
    }

    public CustomVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRenderer(VisualizerRenderer renderer) {
        this.renderer = renderer;
        invalidate();
    }

    public void setScaleHeight(float scaleHeight) {
        this.scaleHeight = scaleHeight;
        invalidate();
    }

    /**
     * Follows the audio session while active; inactive, the capture stops and the bars go.
     */
    public void setActive(int audioSession, boolean active) {
        // Switching off keeps the Visualizer, so switching on again with the same session only
        // re-enables it.
        if (!active) {
            if (visualizer != null) {
                visualizer.setEnabled(false);
            }
            fft = null;
            invalidate();
            return;
        }
        // A new Visualizer is built only on the first call or when the session changes; the old
        // one is released first.
        if (visualizer == null || audioSession != this.audioSession) {
            release();
            try {
                visualizer = new Visualizer(audioSession);
                visualizer.setCaptureSize(CAPTURE_SIZE);
                visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                    @Override
                    public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                    }

                    @Override
                    public void onFftDataCapture(Visualizer v, byte[] data, int samplingRate) {
                        // Copied so the frame being drawn belongs to this view. postInvalidate is
                        // used because it may be called from any thread.
                        fft = data.clone();
                        postInvalidate();
                    }
                }, CAPTURE_RATE, false, true);
            } catch (RuntimeException e) {
                // The session can't be captured (no permission, no such session): no bars.
                visualizer = null;
                // audioSession keeps its old value, so the next setActive call tries again.
                return;
            }
            this.audioSession = audioSession;
        }
        visualizer.setEnabled(true);
    }

    public void release() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        fft = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer != null && fft != null) {
            renderer.render(canvas, fft, getWidth(), getHeight(), scaleHeight);
        }
    }
}
