/*
 * Draws a three-bar level meter whose bar heights come from the levels array: animators write a
 * fraction per bar, and onDraw turns each fraction into a rectangle anchored at the bottom edge.
 * startEffect builds a looping set once, playing a fixed keyframe sequence per bar over 5 seconds,
 * and on later calls restarts or resumes it. startFade ends the loop and runs a 200 ms set that
 * moves each bar to a resting level. Both return at once unless the view is VISIBLE. On detach
 * both sets are ended and dropped so they are rebuilt, and a flag records whether the loop
 * restarts on the next attach; bars have no width until onSizeChanged has run.
 */
package com.fenvaro.musicplayer8.ui.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.fenvaro.musicplayer8.R;

import java.util.Arrays;

public class EffectView extends View {

    private Paint paint;
    private Rect rect;
    /**
     * One fraction per bar, where 0 is empty and 1 is the full view height; only the update
     * listeners write it and only onDraw reads it.
     */
    private float[] levels;
    private AnimatorSet loopAnimator;
    private AnimatorSet fadeAnimator;
    private int viewWidth;
    private int viewHeight;

    /**
     * Sets both the length of levels and the divisor for bar width, while the animators write
     * slots 0 to 2 only, so this count and the animator indices must change together.
     */
    private int barCount = 3;
    private int barWidth;
    private int gap;
    private boolean shouldStart = false;

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 1 dp at
        // density 2.75 gives 3.25, which becomes 3.
        return (int) (dp * density + 0.5f);
    }

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.material_color_blue_a_400));

        rect = new Rect();
        gap = dpToPx(1);

        levels = new float[barCount];
        Arrays.fill(levels, 0);
    }

    /**
     * Each listener copies one animator's current value into its own slot and requests a redraw,
     * so the bars move independently but share one onDraw pass.
     */
    private void addLevelUpdater(ValueAnimator animator, final int index) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                levels[index] = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void startEffect() {
        // Does nothing while the view is INVISIBLE or GONE, so no animator is created or resumed
        // for a hidden meter.
        if (getVisibility() != View.VISIBLE) return;
        if (loopAnimator == null) {
            ValueAnimator bar1 = ValueAnimator.ofFloat(0.2f, 0.8f, 0.1f, 0.1f, 0.3f, 0.1f, 0.2f, 0.8f,
                    0.7f, 0.2f, 0.4f, 0.9f, 0.7f, 0.6f, 0.1f, 0.3f, 0.1f, 0.4f, 0.1f, 0.8f, 0.7f, 0.9f,
                    0.5f, 0.6f, 0.3f, 0.1f);
            ValueAnimator bar2 = ValueAnimator.ofFloat(0.2f, 0.5f, 1f, 0.5f, 0.3f, 0.1f, 0.2f, 0.3f,
                    0.5f, 0.1f, 0.6f, 0.5f, 0.3f, 0.7f, 0.8f, 0.9f, 0.3f, 0.1f, 0.5f, 0.3f, 0.6f, 1f,
                    0.6f, 0.7f, 0.4f, 0.1f);
            ValueAnimator bar3 = ValueAnimator.ofFloat(0.6f, 0.5f, 1f, 0.6f, 0.5f, 1f, 0.6f, 0.5f,
                    1f, 0.5f, 0.6f, 0.7f, 0.2f, 0.3f, 0.1f, 0.5f, 0.4f, 0.6f, 0.7f, 0.1f, 0.4f, 0.3f, 0.1f, 0.4f, 0.3f, 0.7f);
            bar1.setRepeatCount(ValueAnimator.INFINITE);
            bar2.setRepeatCount(ValueAnimator.INFINITE);
            bar3.setRepeatCount(ValueAnimator.INFINITE);

            addLevelUpdater(bar1, 0);
            addLevelUpdater(bar2, 1);
            addLevelUpdater(bar3, 2);

            loopAnimator = new AnimatorSet();
            loopAnimator.playTogether(bar1, bar2, bar3);
            // A duration set on the set applies to each child, so every bar runs through its whole
            // keyframe list in 5000 ms; bar1's 26 values give 25 linear segments of 200 ms each.
            loopAnimator.setDuration(5000);
            loopAnimator.setInterpolator(new LinearInterpolator());
            loopAnimator.start();
        } else {
            // After startFade has ended the loop it is no longer started, so it is started from
            // the beginning; otherwise resume() is called, which only has an effect on a paused
            // set.
            if (!loopAnimator.isStarted())
                loopAnimator.start();
            else
                loopAnimator.resume();
        }
    }

    public void startFade() {
        if (getVisibility() != View.VISIBLE) return;
        if (loopAnimator != null) {
            // Ending the loop first stops its listeners from writing levels while the fade
            // animators write the same slots.
            loopAnimator.end();
        }
        if (fadeAnimator == null) {

            ValueAnimator bar1 = ValueAnimator.ofFloat(0.1f, 0.4f);
            ValueAnimator bar2 = ValueAnimator.ofFloat(0.1f, 0.7f);
            ValueAnimator bar3 = ValueAnimator.ofFloat(0.7f, 0.3f);

            addLevelUpdater(bar1, 0);
            addLevelUpdater(bar2, 1);
            addLevelUpdater(bar3, 2);

            fadeAnimator = new AnimatorSet();
            fadeAnimator.playTogether(bar1, bar2, bar3);
            // Each bar first jumps to its animator's start value and then moves to its end value
            // within 200 ms, e.g. bar 2 goes from 0.1 to 0.7.
            fadeAnimator.setDuration(200);
            fadeAnimator.start();
        } else {
            fadeAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // shouldStart is set on detach only if the loop was started, so only a meter that was
        // running restarts when attached again.
        if (shouldStart) {
            shouldStart = false;
            startEffect();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This must be read before startFade, because ending the loop there clears isStarted.
        boolean wasStarted = loopAnimator != null && loopAnimator.isStarted();
        startFade();
        if (loopAnimator != null) {
            shouldStart = wasStarted;
            if (loopAnimator.isRunning()) {
                loopAnimator.end();
            }
            // Dropping the sets means the next startEffect or startFade builds new animators with
            // new listeners.
            loopAnimator = null;
        }
        if (fadeAnimator != null) {
            if (fadeAnimator.isRunning()) {
                fadeAnimator.end();
            }
            fadeAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < barCount; i++) {
            // Bars are laid out from the left with a stride of barWidth plus gap; with a width of
            // 30 and a gap of 3 px, bars start at 0, 10 and 20.
            rect.left = i * (barWidth + gap);
            rect.right = rect.left + barWidth;
            rect.bottom = viewHeight;
            // The top edge is measured down from the top by the unfilled fraction: height 60 and
            // level 0.8 give a top of 12, so the bar covers 12 to 60.
            rect.top = (int) (rect.bottom * (1 - levels[i]));
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Integer division gives each bar an equal share minus the gap, e.g. 30 / 3 - 3 = 7; any
        // remainder stays empty at the right edge.
        barWidth = w / barCount - gap;
    }
}
