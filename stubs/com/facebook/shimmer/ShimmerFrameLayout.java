package com.facebook.shimmer;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Shimmer library's ShimmerFrameLayout (not served here): while started, the
 * placeholder content it holds fades in and out.
 */
public class ShimmerFrameLayout extends FrameLayout {
    private final ObjectAnimator fade = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.4f);

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        fade.setDuration(800);
        fade.setRepeatMode(ValueAnimator.REVERSE);
        fade.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void startShimmer() {
        if (!fade.isStarted()) {
            fade.start();
        }
    }

    public void stopShimmer() {
        fade.cancel();
        setAlpha(1f);
    }
}
