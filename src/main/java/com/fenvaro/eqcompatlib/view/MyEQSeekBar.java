/*
 * A vertical equalizer slider drawn entirely in onDraw as a rounded background bar, a foreground
 * segment filled from the bottom up to the thumb, a label beneath, the thumb bitmap and, while
 * sliding, a value label above the thumb. The position is held in currentDegrees as a percentage,
 * from 0 at the bottom to 100 at the top. Dragging changes it in proportion to finger travel over
 * the view height, and setCurrentDegrees sets it directly. Sizes, colours and drawables come from
 * XML attributes read once in the constructor. The listener gets the raw percentage, tagged with
 * flag, only when the rounded step from -15 to 15 changes.
 */
package com.fenvaro.eqcompatlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lib.core.eq.EqDrawables;
import lib.core.eq.EqStyleable;
import lib.core.eq.util.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @purpose 滑动条
 */
public class MyEQSeekBar extends View {
    /**
     * Sideways finger travel, in pixels, beyond which a drag that began away from the thumb is
     * handed back to the parent.
     */
    private static final int TO_RIGHT_ERROR_LENGTH = 70;
    public boolean sliding;
    private int topOffset = 100;
    private int bottomOffset = 200;
    /**
     * Thumb travel in pixels: the view height minus the thumb height and both offsets. drawBar
     * recomputes it on every draw, and drawThumb reads it in the same pass.
     */
    private int barLength;
    private int barWidth = 20;
    private int foreLineWidth = 20;
    private int textSize = 50;
    private int textColor = 0xFF000000;
    private int bgColor = Color.rgb(61, 82, 89);
    private int foreColor = Color.rgb(90, 189, 220);
    private String bottomText;
    /**
     * Vertical centre of the thumb as of the last draw; onTouchEvent uses it to decide whether a
     * press hit the thumb.
     */
    private int thumbY;
    private int minValue = -15; //显示的真实值的最小值
    private int maxValue = 15; //显示的真实值的最大值
    private int currentValue;//真实值  在min和max之间
    private int currentValueTextSize = 50;
    private int currentValueTextColor = Color.WHITE;
    private int currentValueOffset;
    private boolean isShowCurrentValue;
    /**
     * The slider's own enabled flag, separate from View.isEnabled. When it is false the thumb
     * shows the off bitmap, the foreground takes the background colour and touches are ignored.
     */
    private boolean enabled = true;
    /**
     * Whether the last press landed within 30 px of the thumb's top or bottom edge; only such
     * presses move the slider.
     */
    private boolean touchInRange = true;
    private String displayText = "";
    private Drawable thumbDrawable;
    private Drawable thumbDrawableOff;
    private Drawable thumbDrawableOn;
    private Bitmap thumbBitmap;
    private Bitmap thumbOffBitmap;
    private Bitmap thumbOnBitmap;
    private int thumbHeight;
    private Paint barPaint;
    private Paint textPaint;
    private Paint valuePaint;
    private Paint.FontMetrics valueFontMetrics;
    private RectF bgRect;
    private RectF foreRect;
    private Paint shadowPaint;
    /**
     * Pixels by which both bar ends extend past the thumb's travel range.
     */
    private int thumbScaleOffset;
    /**
     * Slider position as a percentage, 0 at the bottom to 100 at the top; touch input clamps it to
     * that range, but setCurrentDegrees does not.
     */
    private float currentDegrees = 0.0f;
    private boolean showSign = true;
    private OnProgressListener progressListener;
    /**
     * Last reported step for each flag, which notifyProgress uses to skip repeats.
     */
    private Map<Integer, Integer> valueMap = new HashMap<>();
    private float downY;
    private int bottomTextOffset = 0;
    private float downX;
    private int flag;
    /**
     * Identity matrix for drawBitmap; where the thumb lands comes from canvas translations.
     */
    private Matrix matrix;
    private boolean shouldRotateDrawable;

    public MyEQSeekBar(Context context) {
        this(context, null);
    }

    public MyEQSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyEQSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        bgRect = new RectF();
        foreRect = new RectF();
        matrix = new Matrix();

        initView(context, attrs, defStyleAttr);
    }


    private void drawValueText(Canvas canvas) {
        if (!isShowCurrentValue) return;
        if (!sliding) return;
        // Undoes the save made at the end of drawBar, which drops the translation applied in
        // drawThumb so the label is placed in view coordinates.
        canvas.restore();
        // The label baseline sits one line height above the thumb top, but no higher than
        // topOffset plus one line height. With thumbY 300, thumbHeight 60 and a line height of 50
        // it is 220; with thumbY 150 the raw 70 is raised to 100 + 50 = 150.
        float y = thumbY - thumbHeight / 2;
        float value = y - (valueFontMetrics.bottom - valueFontMetrics.top);
        if (value < topOffset + (valueFontMetrics.bottom - valueFontMetrics.top)) {
            value = topOffset + (valueFontMetrics.bottom - valueFontMetrics.top);
        }
        canvas.drawText(displayText, getWidth() / 2, value + currentValueOffset, valuePaint);
    }

    private void drawBar(Canvas canvas) {
        // The background spans the thumb's travel, from half a thumb below topOffset to half a
        // thumb above bottomOffset, stretched by thumbScaleOffset at each end.
        bgRect.set(
                            (getWidth() - barWidth) / 2,
                            topOffset + thumbHeight / 2 - thumbScaleOffset,
                            (getWidth() + barWidth) / 2,
                            getParentHeight() - bottomOffset - thumbHeight / 2 + thumbScaleOffset
        );

        // With a height of 800, thumbHeight 60 and both offsets 100, the travel is 540.
        barLength = getParentHeight() - thumbHeight - bottomOffset - topOffset;

        barPaint.setColor(bgColor);
        canvas.drawRoundRect(bgRect, barWidth / 2, barWidth / 2, barPaint);
        // When disabled, the foreground is painted in the background colour, so the bar looks
        // empty but keeps its shape.
        if (enabled) {
            barPaint.setColor(foreColor);
        } else {
            barPaint.setColor(bgColor);
        }
        //绘制前景色
        foreRect.set(
                            (getWidth() - foreLineWidth) / 2,
                            (barLength * (100 - currentDegrees) / 100) + thumbHeight / 2 + topOffset - thumbScaleOffset,
                            (getWidth() + foreLineWidth) / 2,
                            getParentHeight() - bottomOffset - thumbHeight / 2 + thumbScaleOffset
        );
        // The foreground starts at the thumb centre for the current percentage and ends at the
        // background's bottom: at 50 with the numbers above, its top is 270 + 30 + 100 = 400.
        canvas.drawRoundRect(foreRect, foreLineWidth / 2, foreLineWidth / 2, barPaint);
        //绘制底部字
        canvas.drawText(bottomText, getWidth() / 2, getParentHeight() - bottomOffset / 2 + bottomTextOffset, textPaint);

        // Saves the untranslated state so drawValueText can restore it after drawThumb moves the
        // canvas.
        canvas.save();
    }

    private void drawThumb(Canvas canvas) {
        // Stores the thumb centre for hit testing: at 50 percent with the same numbers, (int)(270
        // + 100) + 30 = 400, the same point as the foreground top.
        thumbY = (int) ((100 - currentDegrees) / 100 * (barLength) + topOffset) + (thumbHeight / 2);
        if (enabled) {
            // The canvas is moved so the bitmap's top-left lands at the thumb top, centred by the
            // normal thumb's width even when the pressed bitmap is drawn.
            canvas.translate(
                                (getWidth() / 2) - (thumbBitmap.getWidth() / 2),
                                (100 - currentDegrees) / 100 * barLength + topOffset
            );
            //手指按在滑块上变色
            if (sliding) {
                canvas.drawBitmap(thumbOnBitmap, matrix, null);
            } else {
                canvas.drawBitmap(thumbBitmap, matrix, null);
            }
        } else {
            canvas.translate(
                                (getWidth() / 2) - (thumbOffBitmap.getWidth() / 2),
                                (100 - currentDegrees) / 100 * barLength + topOffset
            );
            canvas.drawBitmap(thumbOffBitmap, matrix, null);
        }
    }

    /**
     * Renders a drawable at its intrinsic size into a new bitmap, using RGB_565 only for opaque
     * drawables so that translucent ones keep alpha; a null drawable gives null.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null)
            return null;
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                                            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                                                                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // Order matters: the drawables and paints depend on the flags, sizes and colours read from
        // the attributes.
        readAttributes(context, attrs, defStyle);
        loadDefaultDrawables();
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, EqStyleable.MyEQSeekBar, defStyle, 0);

        // These attribute fallbacks, not the field initializers, set the effective defaults;
        // bottomOffset falls back to 100 here.
        topOffset = (int) typedArray.getDimension(EqStyleable.MyEQSeekBar_topOffset, 100);
        bottomOffset = (int) typedArray.getDimension(EqStyleable.MyEQSeekBar_bottomOffset, 100);
        barWidth = (int) typedArray.getDimension(EqStyleable.MyEQSeekBar_bglineWidth, 20);

        bottomTextOffset = (int) typedArray.getDimension(EqStyleable.MyEQSeekBar_bottomTextOffset, 0);
        foreLineWidth = (int) typedArray.getDimension(EqStyleable.MyEQSeekBar_forelineWidth, 20);
        bottomText = typedArray.getString(EqStyleable.MyEQSeekBar_bottomText);
        textSize = (int) typedArray.getDimension(EqStyleable.MyEQSeekBar_textSize, 50);
        textColor = typedArray.getColor(EqStyleable.MyEQSeekBar_textColor, 0xFF000000);
        bgColor = typedArray.getColor(EqStyleable.MyEQSeekBar_bgCorlor, Color.rgb(61, 82, 89));
        foreColor = typedArray.getColor(EqStyleable.MyEQSeekBar_foreColor, Color.rgb(90, 189, 220));
        thumbDrawable = typedArray.getDrawable(EqStyleable.MyEQSeekBar_thumbDrawable);
        thumbScaleOffset = (int) typedArray.getDimension(EqStyleable.MyEQSeekBar_thumbScaleOffset, 0);
        thumbDrawableOff = typedArray.getDrawable(EqStyleable.MyEQSeekBar_unEnableThumbDrawable);
        thumbDrawableOn = typedArray.getDrawable(EqStyleable.MyEQSeekBar_thumbDrawableOn);

        isShowCurrentValue = typedArray.getBoolean(EqStyleable.MyEQSeekBar_isShowCurrentValue, false);

        currentValueTextColor = typedArray.getColor(EqStyleable.MyEQSeekBar_showCurrentValueTextColor, Color.WHITE);
        currentValueTextSize = (int) typedArray.getDimension(EqStyleable.MyEQSeekBar_showCurrentValueTextSize, 50);
        currentValueOffset = (int) typedArray.getDimension(EqStyleable.MyEQSeekBar_showCurrentValueOffset, 0);

        shouldRotateDrawable = typedArray.getBoolean(EqStyleable.MyEQSeekBar_shouldRotateDrawable, false);
        typedArray.recycle();

        // A missing or empty label becomes "", so drawBar always has a string to draw.
        if (TextUtils.isEmpty(bottomText)) {
            bottomText = "";
        }
    }

    private void loadDefaultDrawables() {
        // Any thumb drawable not set in XML falls back to a built-in icon before all three are
        // converted to bitmaps.
        if (thumbDrawable == null) {
            thumbDrawable = getResources().getDrawable(EqDrawables.icon_7);
        }
        if (thumbDrawableOff == null) {
            thumbDrawableOff = getResources().getDrawable(EqDrawables.icon_7_off);
        }
        if (thumbDrawableOn == null) {
            thumbDrawableOn = getResources().getDrawable(EqDrawables.icon_7_on);
        }
        thumbBitmap = MyEQSeekBar.toBitmap(thumbDrawable);
        thumbOffBitmap = MyEQSeekBar.toBitmap(thumbDrawableOff);
        thumbOnBitmap = MyEQSeekBar.toBitmap(thumbDrawableOn);

        // The height is taken before any rotation, so layout keeps using the unrotated height even
        // when shouldRotateDrawable turns the bitmaps by 90 degrees.
        thumbHeight = thumbBitmap.getHeight();
        if (shouldRotateDrawable) {
            thumbBitmap = BitmapUtils.rotateBitmap(thumbBitmap, 90);
            thumbOffBitmap = BitmapUtils.rotateBitmap(thumbOffBitmap, 90);
            thumbOnBitmap = BitmapUtils.rotateBitmap(thumbOnBitmap, 90);
        }
    }

    private int getParentHeight() {
        // Returns this view's own height, on which all vertical positions and drag scaling are
        // based.
        return getHeight();
    }

    private void initPaints() {
        barPaint = new Paint();
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setTextSize(10);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setDither(true);
        shadowPaint.setStrokeWidth(10);
        shadowPaint.setShader(null);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setShadowLayer(10, 10, 10, Color.RED);
        shadowPaint.setColor(Color.BLUE);
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setDither(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        valuePaint = new Paint();
        valuePaint.setDither(true);
        valuePaint.setColor(currentValueTextColor);
        valuePaint.setTextSize(this.currentValueTextSize);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        // The metrics are read once; drawValueText uses bottom minus top as the label's line
        // height.
        valueFontMetrics = valuePaint.getFontMetrics();
    }

    private void notifyProgress() {
        // The first report for a flag compares against 0 because no entry exists yet.
        int tempCurrent = valueMap.get(flag) == null ? 0 : valueMap.get(flag);

        // Maps the percentage to whole steps from -15 to 15: 50 gives round(0 / 100) = 0, 100
        // gives 15, and 51.7 gives round(51 / 100) = 1. The listener gets the unrounded percentage
        // only when the step differs from the stored one.
        int indexForTestShow = Math.round(
                                            (currentDegrees
                                                     * 3000f
                                                     / 100
                                                     - 1500)
                                                     / 100
        );
        if (tempCurrent != indexForTestShow) {
            if (progressListener != null) {
                progressListener.onProgressChanged2(flag, currentDegrees);
                // The step is stored only when a listener exists, so a change made while no
                // listener is set is still reported once one is added.
                valueMap.put(flag, indexForTestShow);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public float getCurrentDegrees() {
        return currentDegrees;
    }

    public int getFlag() {
        return flag;
    }

    public boolean getIsSliding() {
        return sliding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制背景和前景
        drawBar(canvas);
        //绘制滚珠
        drawThumb(canvas);
        //绘制值
        drawValueText(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both View.isEnabled and the slider's own flag must be true; otherwise the event is
        // consumed with no effect.
        if (!isEnabled()) {
            return true;
        }
        if (!enabled) {
            return true;
        }
        // Keeps the parent from intercepting while the slider handles the gesture; only an
        // off-thumb drag can hand control back.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                downX = event.getRawX();
                // A press more than 30 px past either thumb edge is out of range: sliding still
                // becomes true, but moves do not change the value. With thumbY 400 and thumbHeight
                // 60, presses between y 340 and 460 count as hits.
                if (event.getY() > thumbY + (thumbHeight / 2) + 30
                                    || event.getY() < thumbY - thumbHeight / 2 - 30) {
                    touchInRange = false;
                    sliding = true;
                } else {
                    touchInRange = true;
                    sliding = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // An off-thumb drag that travels more than 70 px sideways from the press point
                // lets the parent intercept again.
                if (Math.abs(downX - event.getRawX()) > TO_RIGHT_ERROR_LENGTH && !touchInRange) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (touchInRange) {
                    // Movement is measured from the previous event and scaled so that a drag over
                    // the full view height changes the value by 100: on an 800 px view, moving up
                    // 80 px adds 10.
                    currentDegrees += (1.0f * (downY - event.getRawY())) / getParentHeight() * 100;
                    if (currentDegrees > 100) {
                        currentDegrees = 100;
                    }
                    if (currentDegrees < 0) {
                        currentDegrees = 0;
                    }
                    if (isShowCurrentValue) {
                        // Maps the percentage linearly onto minValue..maxValue, truncating before
                        // minValue is added: with -15..15, a value of 50 gives 15 - 15 = 0 and 99
                        // gives (int)29.7 - 15 = 14.
                        this.currentValue = (int) (((float) currentDegrees) / 100 * (maxValue - minValue)) + minValue;
                        this.displayText = currentValue + "";
                        // Positive values get a plus sign when showSign is set; zero and negative
                        // values are shown as plain numbers.
                        if (currentValue > 0) {
                            if (showSign) {
                                this.displayText = "+" + currentValue;
                            } else {
                                this.displayText = currentValue + "";
                            }
                        }
                    }
                    notifyProgress();
                    // Resetting downY to the current point makes the next move add only the new
                    // distance.
                    downY = event.getRawY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                sliding = false;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                invalidate();
                break;
            default:
                // Any other action clears sliding without a redraw.
                sliding = false;
                break;
        }
        // Every event is consumed, including those outside the thumb.
        return true;
    }

    public void setBottomText(String text) {
        bottomText = text == null ? "" : text;
        invalidate();
    }

    public void setCurrentDegrees(float currentDegrees1) {
        // Sets the position without clamping, notifying the listener or updating the value label.
        currentDegrees = currentDegrees1;
        invalidate();
    }

    public void setCurrentValueMax(int max) {
        // The min and max only affect the value label, from the next drag move onward.
        this.maxValue = max;
    }

    public void setCurrentValueMin(int min) {
        this.minValue = min;
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
        invalidate();
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setIsShowSign(boolean showSign) {
        this.showSign = showSign;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    public interface OnProgressListener {
        /**
         * Receives the slider's flag and its position as a percentage, kept between 0 and 100 when
         * it comes from touch.
         */
        void onProgressChanged2(int flag, float progress);
    }
}
