package br.com.carlosrafaelgn.fplay.visualizer;

import android.app.Activity;
import android.content.Intent;

import com.fenvaro.visualizerlibrary.view.CustomVisualizerView;

import render.VisualizerRenderer;
import visualizer.BarVisualizerRenderer;

/**
 * Stand-in for FPlay's OpenGL visualizer (native code, not served here): whatever visualizer type
 * the Intent names, it shows plain bars of the sound going out (the global mix).
 */
public class OpenGLVisualizerJni extends CustomVisualizerView implements VisualizerRenderer {

    public OpenGLVisualizerJni(Activity activity, boolean landscape, Intent intent) {
        super(activity);
        setRenderer(new BarVisualizerRenderer());
    }

    /** It captures the sound itself, so it needs no loader. */
    @Override
    public int requiredDataType() {
        return 0;
    }

    @Override
    public void load() {
        setActive(0, true);
    }

    @Override
    public void cancelLoading() {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
        setActive(0, false);
    }

    @Override
    public void releaseView() {
        release();
    }
}
