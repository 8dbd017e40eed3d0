package com.fenvaro.visualizerlib.eq;

import android.content.Context;

import com.fenvaro.visualizerlibrary.view.CustomVisualizerView;

import visualizer.BarVisualizerRenderer;

/**
 * The visualizer's view styles: bars of the sound going out (the global mix), in one of four
 * widths.
 */
public class VisualizerView extends CustomVisualizerView {
    private static final float[] BAR_WIDTHS = {1.0F, 0.75F, 0.5F, 0.25F};

    public VisualizerView(Context context) {
        super(context);
        setType(0);
        setActive(0, true);
    }

    /**
     * type 0 to 3: the style.
     */
    public void setType(int type) {
        BarVisualizerRenderer renderer = new BarVisualizerRenderer();
        renderer.setBarWidth(BAR_WIDTHS[type]);
        setRenderer(renderer);
    }

    /**
     * Clears the bars shown; the capture goes on.
     */
    public void reset() {
        setActive(0, false);
        setActive(0, true);
    }
}
