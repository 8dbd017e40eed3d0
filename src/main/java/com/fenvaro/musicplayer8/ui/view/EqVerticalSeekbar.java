/*
 * Vertical seek bar whose progress, from 0 to max, is drawn as a rounded track filled upward from
 * the bottom, with a bitmap thumb and a text label that is shown briefly. onSizeChanged computes
 * the thumb's top and bottom positions and the travel range between them, and onDraw, hitThumb and
 * the drag code map progress to and from that range, so touches only make sense once the size is
 * known. Each progress change, whether from setProgress, setProgressWithAnimation, setMax or a
 * drag, goes through setProgressInternal, which clamps the value, notifies the listener and
 * redraws. The dragging, animating and fromUser flags are set by touch events and by the
 * animation, and they decide which thumb is drawn and when onStopTrackingTouch is sent.
 */
package com.fenvaro.musicplayer8.ui.view;

import com.fenvaro.music.base.net.utils.DisplayUtils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.musicplayer8.R;

import app.resources2.StyleableIds;

public class EqVerticalSeekbar extends View {

    private Paint trackPaint, textPaint;
    private int  viewWidth, viewHeight;
    private float strokeWidth;
    private int trackColor, progressColor, disabledColor;
    /**
     * Progress starts at -1, so the first setProgressInternal call counts as a change even when it
     * clamps to 0, and the listener hears about it.
     */
    private int progress = -1, max = 100, trackPadding, trackLength;
    private Bitmap thumbBitmap, pressedThumb, disabledThumb;
    /**
     * thumbBottom and thumbTop are the y positions of the thumb's top edge at progress 0 and at
     * max, and travelRange is the distance between them.
     */
    private float thumbBottom, thumbTop, travelRange, thumbHeight;
    private boolean dragging, animating, fromUser;

    private String label = "";
    /**
     * Clearing the label to null hides it, because onDraw skips drawing when TextUtils.isEmpty is
     * true.
     */
    private Runnable clearLabelTask = new Runnable() {
        @Override
        public void run() {
            label = null;
            invalidate();
        }

    };

    private ValueAnimator progressAnimator;
    private OnProgressChangedListener progressListener;

    public EqVerticalSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EqVerticalSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.eqVerticalSeekbar);
            // Reads max from the first entry of StyleableIds.eqVerticalSeekbar, and keeps 100 when
            // the attribute is absent.
            max = ta.getInteger(0, 100);
            ta.recycle();
        }

        trackColor = context.getResources().getColor(R.color.material_color_blue_grey_80);
        disabledColor = context.getResources().getColor(R.color.material_color_blue_grey_80);
        progressColor = context.getResources().getColor(R.color.colorEq);
        trackPadding = DisplayUtils.dpToPx(context, 10);
        // The stroke width also makes each round cap stick out by half a width past the line ends,
        // which onSizeChanged allows for when placing the thumb.
        strokeWidth = DisplayUtils.dpToPx(context, 8);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(trackColor);

        textPaint = new TextPaint();
        textPaint.setTextSize(DisplayUtils.spToPx(getContext(), 16));
        textPaint.setColor(context.getResources().getColor(R.color.material_color_white));
        textPaint.setAntiAlias(true);

        disabledThumb = drawableToBitmap(context.getResources().getDrawable(R.drawable.thumb_disabled));
        thumbBitmap = drawableToBitmap(context.getResources().getDrawable(R.drawable.thumb_normal));
        pressedThumb = drawableToBitmap(context.getResources().getDrawable(R.drawable.thumb_pressed));
    }

    /**
     * Only y is tested: a press counts as a hit within one thumb height above or below the thumb's
     * top edge, so with thumbY 100 and a thumb 40 px tall, y must lie between 60 and 140.
     */
    private boolean hitThumb(float x, float y) {
        float percent = getPrecentage();
        float thumbY = thumbBottom - travelRange * percent;
        return (y > thumbY - thumbHeight && y < thumbY + thumbHeight);
    }

    /**
     * As a side effect this lowers the stored progress to max; it returns 0 when progress is 0 or
     * less (including the initial -1) or when max is not positive, otherwise for example 25 of 100
     * gives 0.25.
     */
    private float getPrecentage() {
        if (progress > max) {
            progress = max;
        }
        return progress > 0 && max > 0 ? (progress * 1.0f / max) : 0;
    }

    private void setProgressInternal(int progress) {
        // Clamps into 0..max before comparing, e.g. 130 with max 100 becomes 100 and -5 becomes 0;
        // a value equal to the current progress causes no callback and no redraw.
        progress = Math.min(Math.max(progress, 0), max);
        if (this.progress != progress) {
            this.progress = progress;
            if (progressListener != null) {
                progressListener.onProgressChanged(this, progress, fromUser);
                // While a drag or animation has animating set, only onProgressChanged is sent; a
                // plain change also reports a stop.
                if (!animating) {
                    progressListener.onStopTrackingTouch(this);
                }
            }
            invalidate();
        }
    }

    public Bitmap drawableToBitmap(Drawable drawable) { // drawable 转换成 bitmap
        if (drawable == null) {
            return null;
        }

        Bitmap bitmap;
        int width = drawable.getIntrinsicWidth();   // 获取 drawable 的宽
        int height = drawable.getIntrinsicHeight(); // 获取 drawable 的高
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        if (drawable.getOpacity() == PixelFormat.OPAQUE) {
            config = Bitmap.Config.RGB_565;
        }

        bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);      // 把 drawable 内容画到画布中
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * With remain true, progress animates from the current value to the target over 500 ms, and
     * any earlier animator is cancelled first so two animations do not write progress at once;
     * with remain false the value is applied at once.
     */
    public void setProgressWithAnimation(int progress, boolean remain) {
        if (remain) {
            animating = true;
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }
            progressAnimator = ValueAnimator.ofInt(this.progress, progress);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    // animating is cleared before the final value is applied, so that last
                    // setProgressInternal call also sends onStopTrackingTouch.
                    if (value == progress) {
                        animating = false;
                    }
                    setProgressInternal(value);
                }
            });
            progressAnimator.setDuration(500).start();
        } else {
            setProgressInternal(progress);
        }
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressAnimator != null && progressAnimator.isRunning()) {
            // end() jumps a running animation to its final value, so the target progress is still
            // applied when the view goes away.
            progressAnimator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        trackPaint.setColor(trackColor);
        canvas.drawLine(0.5f * viewWidth, trackPadding, 0.5f * viewWidth, viewHeight - trackPadding, trackPaint);
        trackPaint.setColor(isEnabled() ? progressColor : disabledColor);
        // The filled part rises from the bottom by trackLength times the fraction: with a height
        // of 200 and padding of 10, trackLength is 180 and half progress fills from y 100 to y
        // 190.
        canvas.drawLine(0.5f * viewWidth, viewHeight - trackPadding - trackLength * getPrecentage(), 0.5f * viewWidth, viewHeight - trackPadding, trackPaint);

        float tempThumbY = thumbBottom - travelRange * getPrecentage();
        // The thumb is kept between thumbTop and thumbBottom even if the computed position falls
        // outside them.
        tempThumbY = Math.min(Math.max(tempThumbY, thumbTop), thumbBottom);
        // The normal thumb's width centres all three bitmaps, so they are expected to share that
        // width.
        float tempThumbX = 0.5f * viewWidth - 0.5f * thumbBitmap.getWidth();
        if (isEnabled()) {
            // The pressed bitmap shows while fromUser is true, which is after the first move of a
            // drag or after setFromUser(true).
            if (fromUser) {
                canvas.drawBitmap(pressedThumb, tempThumbX, tempThumbY, null);
            } else {
                canvas.drawBitmap(thumbBitmap, tempThumbX, tempThumbY, null);
            }
        } else {
            canvas.drawBitmap(disabledThumb, tempThumbX, tempThumbY, null);
        }

        // text
        if (!TextUtils.isEmpty(label)) {
            float textWidth = textPaint.measureText(label);
            float labelX = (getWidth() - textWidth) * 0.5f;
            // The label's baseline sits trackPadding above the thumb's top edge, but no higher
            // than thumbTop plus one thumb height, so it stays on screen near the top.
            float labelY = Math.max(tempThumbY - trackPadding, thumbTop + thumbHeight);
            canvas.drawText(label, labelX, labelY, textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        trackLength = viewHeight - trackPadding * 2;
        thumbHeight = thumbBitmap.getHeight();
        // the thumb may overhang both track ends by a fraction of its height
        float offset = thumbHeight * 0.18f;
        // For example, with a height of 200, padding 10, stroke 8 and a thumb 40 px tall, offset
        // is 7.2, thumbBottom is 161.2, thumbTop is -1.2 and travelRange is 162.4.
        thumbBottom = viewHeight - trackPadding + strokeWidth / 2.0f - thumbHeight + offset;
        thumbTop = trackPadding - strokeWidth / 2.0f - offset;
        travelRange = thumbBottom - thumbTop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar tells the listener and returns false, so it does not consume the touch.
        if (!isEnabled()) {
            if (progressListener != null) {
                progressListener.onTouchDisabled();
            }
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fromUser = false;
                dragging = false;
                animating = false;
                // A down outside the thumb still returns true, so later moves arrive here but
                // change nothing because dragging stays false, and the parent may intercept them.
                if (hitThumb(event.getX(), event.getY())) {
                    dragging = true;
                    if (progressAnimator != null) {
                        progressAnimator.cancel();
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                fromUser = true;
                animating = true;
                if (dragging) {
                    float offset = thumbHeight / 2.0f;
                    // The finger's height above the thumb's lowest position, plus half a thumb, is
                    // divided by travelRange; with the sizes above, y = 100 gives 81.2 / 162.4 =
                    // 0.5, which is progress 50 out of 100.
                    float value = (thumbBottom + offset - event.getY()) / travelRange;
                    int progress = (int) (max * value);
                    setProgressInternal(Math.min(Math.max(progress, 0), max));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                fromUser = false;
                animating = false;
                if (progressListener != null) {
                    // Release or cancel reports a stop even when the press missed the thumb and no
                    // drag took place.
                    progressListener.onStopTrackingTouch(this);
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                return true;

        }
        return true;
    }

    public void setFromUser(boolean fromUser) {
        this.fromUser = fromUser;
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
        if (progress > max) {
            progress = max;
            setProgressInternal(max);
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.progressListener = listener;
    }

    public void setProgress(int progress) {
        setProgressWithAnimation(progress, false);
    }

    /**
     * Each call shows the text and restarts the 500 ms clear timer, so the label stays up until
     * 500 ms after the last call.
     */
    public void setValue(String value) {
        label = value;
        invalidate();
        removeCallbacks(clearLabelTask);
        postDelayed(clearLabelTask, 500);
    }

    /**
     * onProgressChanged is sent for each real change together with fromUser, onStopTrackingTouch
     * on release and after changes made outside a drag or animation, and onTouchDisabled when the
     * bar is touched while disabled.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(EqVerticalSeekbar seekbar, int progress, boolean fromUser);

        void onStopTrackingTouch(EqVerticalSeekbar seekbar);

        void onTouchDisabled();
    }
}
