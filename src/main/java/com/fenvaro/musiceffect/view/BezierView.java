/*
 * Draws one smooth stroked curve with one point per band. setNum sizes the value array and resets
 * every band to the middle value 1500, and setBandValue changes one band; both redraw. onDraw
 * spreads the points evenly across the width, each at the centre of its slot, and maps progress 0
 * to 3000 onto the height, so higher progress is drawn higher.
 */
package com.fenvaro.musiceffect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

/**
 * The curve behind the band sliders: a smooth line through each band's progress (0 to 3000).
 */
public class BezierView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Empty until setNum is called, and onDraw draws nothing while it is empty.
     */
    private int[] values = new int[0];

    public BezierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setNum(int num) {
        values = new int[num];
        Arrays.fill(values, 1500);
        invalidate();
    }

    public void setBandValue(int band, int progress) {
        // A band at or past the count given to setNum is ignored.
        if (band < values.length) {
            values[band] = progress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (values.length == 0) {
            return;
        }
        paint.setColor(isEnabled() ? Color.rgb(90, 189, 220) : Color.GRAY);
        float step = (float) getWidth() / values.length;
        path.reset();
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < values.length; i++) {
            float x = step * i + step / 2;
            // Example: with height 300, progress 1500 gives y 150 (the middle) and progress 3000
            // gives y 0 (the top).
            float y = getHeight() * (3000 - values[i]) / 3000f;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                // Both control points sit halfway between the two points in x, at the old and new
                // heights, so the curve leaves and reaches each point level.
                float midX = (lastX + x) / 2;
                path.cubicTo(midX, lastY, midX, y, x, y);
            }
            lastX = x;
            lastY = y;
        }
        canvas.drawPath(path, paint);
    }
}
