/*
 * Shows the visualizer layout and hands the screen's lifecycle to a VisualizerHost. Activity
 * results reach the host by request code only, while permission results are passed on in full. The
 * host saves its state before super.onDestroy runs.
 */
package com.fenvaro.visualizerlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.visualizer.VisualizerHost;
import kx.music.equalizer.player.pro.R;

/**
 * The full-screen visualizer: its layout is run by VisualizerHost.
 */
public class ActivityVisualizer extends Activity {
    private VisualizerHost host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualizer);
        // Created after setContentView, so the layout is already inflated when the host is built.
        host = new VisualizerHost(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        host.onActivityResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        host.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        host.saveState(true);
        super.onDestroy();
    }
}
