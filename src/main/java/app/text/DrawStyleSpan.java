/*
 * Text span that applies a stored draw style to the paint whenever text is drawn. A Fill style
 * switches the paint to fill; a Stroke switches it to stroke, copies its width and miter, and maps
 * its join and cap through StrokeStyleConverter.
 */
package app.text;

import E0.DrawStyle;
import E0.Fill;
import E0.Stroke;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import Za.NoWhenBranchMatchedException;

import nb.Intrinsics;

public final class DrawStyleSpan extends CharacterStyle implements UpdateAppearance {
    private final DrawStyle style;

    public DrawStyleSpan(DrawStyle style) {
        this.style = style;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // A null paint leaves nothing to update.
        if (paint != null) {
            DrawStyle style = this.style;
            // Fill is matched by equality with its single instance, while strokes are matched by
            // type.
            if (Intrinsics.areEqual(style, Fill.INSTANCE)) {
                paint.setStyle(Paint.Style.FILL);
            } else if (style instanceof Stroke) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(((Stroke) style).f());
                paint.setStrokeMiter(((Stroke) style).d());
                paint.setStrokeJoin(StrokeStyleConverter.toPaintJoin(((Stroke) style).c()));
                paint.setStrokeCap(StrokeStyleConverter.toPaintCap(((Stroke) style).b()));
                ((Stroke) style).e();
                paint.setPathEffect(null);
            } else {
                // Any style that is neither Fill nor a Stroke throws here.
                throw new NoWhenBranchMatchedException();
            }
        }
    }
}
