/*
 * A LinearLayoutManager whose smooth scrolls move at a fixed 360 ms per inch of travel, using a
 * LinearSmoothScroller with an overridden per-pixel speed aimed at the requested position.
 */
package com.fenvaro.eqcompatlib.view;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * @purpose 实现具有平滑度及速度控制的滚动。
 *                                                           A LayoutManager that manages smooth scrolling and control of speed
 */
public class SmoothScrollLayoutManager extends LinearLayoutManager {

    public SmoothScrollLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 400 dpi this is 0.9, so a 1000 px scroll takes about
                // 900 ms.
                return 360f / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
