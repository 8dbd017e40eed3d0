/*
 * Draws the FFT capture as bars standing on the bottom edge. Each band gets an equal slot of the
 * width, and its bar fills barWidth of that slot from the slot's left edge.
 */
package visualizer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * One bar per band, standing on the bottom edge, as high as the band is loud.
 */
public class BarVisualizerRenderer extends VisualizerRenderer {
    private final Paint paint = new Paint();

    public BarVisualizerRenderer() {
        paint.setColor(Color.WHITE);
    }

    @Override
    public void render(Canvas canvas, byte[] fft, int width, int height, float scaleHeight) {
        int bands = fft.length / 2;
        if (bands == 0) {
            return;
        }
        float slot = (float) width / bands;
        for (int i = 0; i < bands; i++) {
            // Band 0 uses byte 0 alone, since byte 1 holds the part at half the sampling rate.
            float magnitude = i == 0 ? Math.abs(fft[0]) : (float) Math.hypot(fft[2 * i], fft[2 * i + 1]);
            // Magnitude 64 at height 200 and scale 1 gives a 100 px bar. The cap is needed because
            // two bytes can give a hypot above 128.
            float barHeight = Math.min(height, magnitude / 128F * height * scaleHeight);
            float left = i * slot;
            canvas.drawRect(left, height - barHeight, left + slot * barWidth, height, paint);
        }
    }
}
