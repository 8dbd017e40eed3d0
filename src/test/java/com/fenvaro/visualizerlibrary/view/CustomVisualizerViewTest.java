/*
 * Draws CustomVisualizerView with a BarVisualizerRenderer into a 256 by 128 bitmap and reads
 * pixels to check bar heights. After setActive(7, true) the view's private visualizer field holds
 * a Visualizer; the test reaches it by reflection, gives its shadow a hand-made FFT and triggers a
 * capture. setActive(0, false) then clears the bars.
 */
package com.fenvaro.visualizerlibrary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.audiofx.Visualizer;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import visualizer.BarVisualizerRenderer;
import visualizer.VisualizerRenderer;

/**
 * Native graphics mode makes Canvas drawing real, so getPixel returns the colours actually drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomVisualizerViewTest {

    /** The bars stand as high as the session's bands are loud, and go when the view stops. */
    @Test
    public void barsFollowTheSession() {
        CustomVisualizerView view = new CustomVisualizerView(RuntimeEnvironment.getApplication());
        VisualizerRenderer renderer = new BarVisualizerRenderer();
        // A bar width of 1 and a scale height of 1 put band n at x = n and let a full magnitude of
        // 128 span the whole 128 px height.
        renderer.setBarWidth(1.0F);
        view.setRenderer(renderer);
        view.setScaleHeight(1.0F);
        // With no window, measure and layout are what give the view its 256 by 128 size before
        // drawing.
        view.measure(View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(128, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 256, 128);

        view.setActive(7, true);
        Visualizer visualizer = ReflectionHelpers.getField(view, "visualizer");
        ShadowVisualizer shadow = Shadow.extract(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                fft[20] = 100; // band 10: magnitude 100 of 128
                return Visualizer.SUCCESS;
            }
        });
        // Hands the FFT from the source to the view's capture listener.
        shadow.triggerDataCapture();

        Bitmap bars = draw(view);
        // Magnitude 100 of 128 on a 128 px view gives a 100 px bar, rows 28 to 127; row 29 lies
        // inside it and row 27 above it.
        assertEquals(Color.WHITE, bars.getPixel(10, 127));
        assertEquals(Color.WHITE, bars.getPixel(10, 29));
        assertNotEquals(Color.WHITE, bars.getPixel(10, 27));
        // Band 20 got no data, so column 20 stays empty.
        assertNotEquals(Color.WHITE, bars.getPixel(20, 127));

        view.setActive(0, false);
        assertNotEquals(Color.WHITE, draw(view).getPixel(10, 127));
    }

    /**
     * Draws into a fresh transparent bitmap each call, so pixels the view does not paint never
     * read as white.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
