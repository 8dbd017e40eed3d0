/*
 * Draws a round knob as a 270-degree arc that starts at 135 degrees, with the filled part in
 * proportion to progress out of 1000. updateProgress clamps the value, redraws and tells the
 * listener whether the change came from a touch. While the knob is enabled, onTouchEvent turns
 * each down or move point into a progress through progressAt, and it reports the release or
 * cancel. Touch-down is reported even while the knob is disabled.
 */
package com.fenvaro.musiceffect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round knob (bass, virtualizer): an arc of 270 degrees from the lower left, progress 0 to 1000
 * along it. Touching reports the touch, each value while dragging, and the release.
 */
public class EffectArcSeekbar extends View {
    private static final int MAX = 1000;
    private static final float START = 135;
    private static final float SWEEP = 270;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    /**
     * Kept within 0 to MAX by updateProgress.
     */
    private int progress;
    private OnProgressChangedListener listener;

    public EffectArcSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12);
    }

    public int getProgress() {
        return progress;
    }

    public void updateProgress(int progress, boolean fromUser) {
        // Example: -5 becomes 0 and 1200 becomes 1000; the listener gets the clamped value.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this.progress, fromUser);
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Subtracting the stroke width keeps the stroke, which is centred on the arc, inside the
        // view.
        float size = Math.min(getWidth(), getHeight()) - paint.getStrokeWidth();
        arc.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        paint.setColor(Color.rgb(61, 82, 89));
        canvas.drawArc(arc, START, SWEEP, false, paint);
        paint.setColor(isEnabled() ? Color.rgb(90, 189, 220) : Color.GRAY);
        // Example: progress 500 sweeps 135 degrees, half the track.
        canvas.drawArc(arc, START, SWEEP * progress / MAX, false, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs before the enabled check, so a disabled knob still reports the touch-down.
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onTouchDown();
        }
        if (!isEnabled()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                updateProgress(progressAt(event.getX(), event.getY()), true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onTouchUp(this);
                }
                break;
        }
        return true;
    }

    /** The progress at a point: its angle around the centre along the arc; the gap snaps to the nearer end. */
    private int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Measures the angle from the arc's start and brings it into 0 to 360; the added 360 and
        // second modulo handle negative atan2 results. Example: a point straight below the centre
        // has angle 90, and (90 - 135) becomes 315.
        double along = ((angle - START) % 360 + 360) % 360;
        if (along > SWEEP) {
            // The 90-degree gap is split at 315: along 300 becomes 270 (full), and along 330
            // becomes 0.
            along = along > SWEEP + (360 - SWEEP) / 2 ? 0 : SWEEP;
        }
        // Example: along 135 gives progress 500.
        return (int) Math.round(along / SWEEP * MAX);
    }

    public interface OnProgressChangedListener {
        void onTouchDown();

        void onTouchUp(EffectArcSeekbar seekbar);

        void onProgressChanged(int value, boolean fromUser);
    }
}
