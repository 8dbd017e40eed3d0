package com.fenvaro.videoplayer.weidget.view.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows the loop's A and B points as marks along the video's length.
 */
public class PreviewLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean startSet;
    private float startPercent;
    private boolean endSet;
    private float endPercent;

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this the marks would never be drawn.
        setWillNotDraw(false);
        paint.setColor(0xFFFFC107);
    }

    /**
     * Each setter stores its point and requests a redraw; a mark shows only while its set flag is
     * true.
     */
    public void setStartPoint(boolean set, float percent) {
        startSet = set;
        startPercent = percent;
        invalidate();
    }

    public void setEndPoint(boolean set, float percent) {
        endSet = set;
        endPercent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float mark = getResources().getDisplayMetrics().density * 2;
        if (startSet) {
            // A mark is 2 dp wide. The A mark grows rightwards from its point and the B mark
            // leftwards, so both stay inside the span. With width 1000 px and density 3, A at 25
            // covers 250 to 256 px.
            canvas.drawRect(width * startPercent / 100, 0, width * startPercent / 100 + mark, getHeight(), paint);
        }
        if (endSet) {
            canvas.drawRect(width * endPercent / 100 - mark, 0, width * endPercent / 100, getHeight(), paint);
        }
    }
}
