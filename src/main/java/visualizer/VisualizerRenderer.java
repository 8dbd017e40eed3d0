package visualizer;

import android.graphics.Canvas;

/**
 * Draws one capture of the audio session's spectrum into a CustomVisualizerView.
 */
public abstract class VisualizerRenderer {
    /** Share of each bar's slot that the bar fills: 1 makes the bars touch. */
    protected float barWidth = 1.0F;

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    /**
     * fft is the Visualizer's FFT capture: bytes 0 and 1 the real parts at 0 and half the sampling
     * rate, then real and imaginary part of each band.
     */
    public abstract void render(Canvas canvas, byte[] fft, int width, int height, float scaleHeight);
}
