/*
 * A SeekBar that is laid out and driven vertically and can draw a label. onMeasure and
 * onSizeChanged swap width and height, and onDraw rotates the canvas a quarter turn so the stock
 * horizontal drawing runs from the bottom, the minimum, to the top. onTouchEvent maps the finger's
 * y to progress through setProgressFromTouch, which acts only while tracking is on. Inside a
 * scrolling container, tracking waits until the finger passes the touch slop; elsewhere it starts
 * on the first touch.
 */
package kx.music.equalizer.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.pro.R;

/**
 * 自定义的竖直ProgressBar
 */

public class MyItemSeekBar extends AppCompatSeekBar {
    private int textColor;
    /**
     * Added to the computed progress only when the touch lies inside the padded track; nothing in
     * this class assigns it, so it stays 0 unless set from the same package.
     */
    float progressOffset;
    private String text;
    private Paint textPaint;
    /**
     * Y of the ACTION_DOWN, recorded only inside a scrolling container, and used as the base for
     * the slop test.
     */
    private float downY;

    private int touchSlop;
    private boolean tracking;
    //这个flag用来标识当前SeekBar是否在一个scrolling的ViewGroup里面
    private boolean inScrollingContainer = false;

    public MyItemSeekBar(Context context) {
        super(context);
    }

    public MyItemSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initAttributes(context, attrs, 0);

    }

    public MyItemSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The one-argument constructor leaves touchSlop at 0, so any vertical movement
        // inside a scrolling container starts tracking.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, kx.music.equalizer.player.R.styleable.MyItemSeekBar, defStyleAttr, 0);
        // Index 1 gives the text color, falling back to colorPrimary, and index 0 gives the label.
        textColor = a.getColor(1
                , ContextCompat.getColor(getContext(), R.color.colorPrimary)); //后面是默认值

        a.getDimension(2, 0);
        text = a.getString(0);
        a.recycle();

        textPaint = new Paint();
        textPaint.setAntiAlias(true); //抗锯齿
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(textColor);
        textPaint.setTextSize(20);

    }

    @Override
    protected void onDraw(Canvas c) {
        // With the -90 degree rotation and the shift by -getHeight(), canvas x 0 lands at the
        // view's bottom and canvas x equal to the height lands at its top, so super.onDraw paints
        // the bar upward.
        c.rotate(-90);  //逆时针旋转90°
        c.translate(-getHeight(), 0);	//旋转后调整位置，对齐坐标轴
        if (text != null && textPaint != null) {
            c.drawText(text, getWidth()/2, getHeight(), textPaint);
        }
        super.onDraw(c);

    }

     @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are swapped before measuring and the result is swapped back, so a tall, narrow
        // slot is measured as a horizontal bar whose length is that height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);

        //宽高互换
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //宽高互换
        super.onSizeChanged(h, w, oldh, oldw);
    }


    //判断是否在一个scrolling的ViewGroup里面
    public boolean isInScrollingContainer() {
        return inScrollingContainer;
    }


    public void setInScrollingContainer(boolean inScrollingContainer) {
        this.inScrollingContainer = inScrollingContainer;
    }

    /**
     * 在ScrollView内部开启ProgressBar拖动事件
     */
    void startTracking() {
        tracking = true;

    }

    /**
     * 关闭ScrollView内部ProgressBar拖动事件
     */
    void stopTracking() {
        tracking = false;

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Inside a scrolling container the press is only recorded, so a vertical scroll
                // isn't captured at once.
                if (isInScrollingContainer()) {
                    downY = event.getY();
                } else {
					//使setPressed(bool)方法出现对按压事件的反馈效果
                    setPressed(true);
                    invalidate();
                    //开启拖动事件
                    startTracking();
                    //设置进度值
                    setProgressFromTouch(event);
                    //请求父容器停止截获事件以便ProgressBar更流畅的拖动
                    disallowParentIntercept();
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    setProgressFromTouch(event);
                } else {

                    final float y = event.getY();
                    // Only vertical distance counts: with a touchSlop of 8, a move from y 100 to
                    // 109 starts tracking, while a move to 108 does not.
                    if (Math.abs(y - downY) > touchSlop) {
                        setPressed(true);
                        invalidate();

                        startTracking();
                        setProgressFromTouch(event);
                        disallowParentIntercept();
                    }
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    setProgressFromTouch(event);
                    stopTracking();
                    setPressed(false);
                } else {
                    // An untracked release, such as a tap in a scrolling container, turns tracking
                    // on for this one call, because setProgressFromTouch ignores events while
                    // tracking is off.
                    startTracking();
                    setProgressFromTouch(event);
                    stopTracking();
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                invalidate();
                break;
        }

        return true;
    }

    //拖动滚动条根据滑动自定义刻度值
    private void setProgressFromTouch(MotionEvent event) {
        final int height = getHeight();
        final int top = getPaddingTop();
        final int bottom = getPaddingBottom();
        final float scale;
        float progress = 0;
        final int availableHeight = height - top - bottom;

        int y = (int) event.getY();

        // Example: a height of 300 with 10 of padding at top and bottom gives availableHeight 280.
        // A touch at y 80 gives scale (280 - 70) / 280 = 0.75, so with max 100 the progress is
        // progressOffset + 75. A touch below the track gives 0, and one above it gives max without
        // the offset.
        if (tracking) {
            //确定区间
            if (y > height - bottom) {
                scale = 0.0f;
            } else if (y < top) {
                scale = 1.0f;
            } else {
                scale = (float) (availableHeight - (y - top)) / (float) availableHeight;
                progress = this.progressOffset;
            }
            //设置ProgressBar的进度值
            setProgress((int) (progress + scale * getMax()));
        }
    }

    //请求父容器不要截获ProgressBar的触摸事件
    private void disallowParentIntercept() {
        final ViewParent p = getParent();
        if (p != null) {
            p.requestDisallowInterceptTouchEvent(true);
        }

    }

    @Override
    public synchronized void setProgress(int progress) {
        try {
            // After each update, onSizeChanged runs again with the current size; any exception is
            // logged and swallowed, so callers never see it.
            super.setProgress(progress);
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        } catch (Exception e) {
            Logger.d("测试", "异常--" + this.getClass().getSimpleName() + " " + e.getMessage());
        }
    }


    public String getText() {
        return text;
    }


    /**
     * Unlike setTextColor, this doesn't invalidate, so the new label appears only at the next
     * redraw.
     */
    public void setText(String text) {
        this.text = text;
    }


    public int getTextColor() {
        return textColor;
    }


    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // textPaint is null after the one-argument constructor, so then only the field changes and
        // onDraw draws no text.
        if (textPaint != null) {
            textPaint.setColor(textColor);
            invalidate();
        }
    }


}
