/*
 * Draws an image through a Matrix so that it can be pinch-zoomed, double-tap zoomed and dragged.
 * On the first global layout that has a drawable, it fits an oversized drawable inside the view,
 * centres it, and records that fit as minScale. Pinch scaling is kept between minScale and 4.0. A
 * double tap animates to 2.0, then 4.0, then back to minScale. Dragging pans only along an axis
 * where the image is larger than the view, and every change to drawMatrix is followed by
 * setImageMatrix so that it is drawn.
 */
package com.fenvaro.musicwidgetlib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * 缩放、双击放大缩小的ImageView
 */
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener
{
	/** 初始缩放值（最小缩放值） */
	private float minScale = 1.0f;

	/** 首次适应窗口 */
	private boolean needsInitialFit = true;

	/** 矩阵值数组 */
	private final float[] matrixValues = new float[9];

	/** 缩放、平移的矩阵 */
	private Matrix drawMatrix = new Matrix();;

	/* 双指缩放相关 */
	/** 最后一次的焦点X值、焦点Y值、触摸点个数 */
	private float lastFocusX;
	private float lastFocusY;
	/**
	 * Compared with each event's pointer count; a change re-bases the focus point so that adding
	 * or lifting a finger does not make the image jump.
	 */
	private int lastPointerCount;

	private boolean isDragging;
	private int touchSlop;
	/** 是否允许纵向或横向滚动 */
	private boolean canScrollVertically = true, canScrollHorizontally = true;;

	/**
	 * True while a ZoomAnimator is running; it blocks further double taps until the last frame
	 * clears it.
	 */
	private boolean isAnimating;

	/** 缩放手势监听器 */
	private ScaleGestureDetector scaleDetector = null;
	/** 双击手势监听器 */
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context)
	{
		this(context, null);
	}

	public ZoomImageView(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// MATRIX scale type makes ImageView draw with the matrix passed to setImageMatrix instead
		// of fitting the image itself.
		super.setScaleType(ScaleType.MATRIX);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			//双击事件回调
			@Override
			public boolean onDoubleTap(final MotionEvent e)
			{

				if (isAnimating)
					return true; // Ignore double tap events while we're animating

				final float x = e.getX();
				final float y = e.getY();

				// Cycles the zoom level: a scale of 1.0 goes to 2.0, 2.5 goes to 4.0, and 4.0 or
				// more goes back to minScale, zooming around the tapped point.
				if (getScale() < 2.0f) {
					postDelayed(new ZoomAnimator(2.0f, x, y), 16);
					isAnimating = true;
				} else if ((getScale() >= 2.0f) && (getScale() < 4.0f)) {
					postDelayed(new ZoomAnimator(4.0f, x, y), 16);
					isAnimating = true;
				}else {
					postDelayed(new ZoomAnimator(minScale, x, y), 16);
					isAnimating = true;
				}

				return true;
			}
		});

		// 缩放监听
		scaleDetector = new ScaleGestureDetector(context, this);

		setOnTouchListener(this);
	}

	/** 获取缩放值的方法 */
	public final float getScale()
	{
		// Only uniform postScale and postTranslate calls change drawMatrix, so the X scale stands
		// for both axes.
		drawMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * 默认居中
	 */
	private void centerImage()
	{
		float tranX = 0, tranY = 0;
		// 图片的上下左右
		RectF rect = getMatrixRectF();
		// 控件的宽高
		int width = getWidth();
		int height = getHeight();

		// On an axis where the image fills the view, a gap at either edge is closed by shifting
		// the image back to that edge.
		if (rect.width() >= width) {
			if (rect.left > 0)
				tranX = -rect.left;
			if (rect.right < width)
				tranX  = (width - rect.right);
		}else{
			tranX = 0;
		}

		if (rect.height() >= height) {
			if (rect.top > 0)
				tranY  = -rect.top;
			if (rect.bottom < height)
				tranY = (height - rect.bottom);
		}

		// On an axis where the image is smaller than the view, it is centred: with width 1000 and
		// image edges at 100 and 500, v = 0 and tranX = 200, which moves the image to 300 and 700.
		if(rect.width() < width){
			float v = width * 0.5f - rect.right;
			tranX = rect.width() * 0.5f + v;
		}

		if(rect.height() < height){
			float v = height * 0.5f - rect.bottom;
			tranY = v + rect.height() * 0.5f;
		}

		drawMatrix.postTranslate(tranX, tranY);

	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// The fit needs the view's measured size, so it waits for a global layout pass instead of
		// running in the constructor.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

	@Override
	public void onGlobalLayout()
	{
		// Runs only once; if no drawable is set yet, it returns with the flag still true and
		// retries on the next layout.
		if (needsInitialFit)
		{
			Drawable drawable = getDrawable();
			if (drawable == null)
				return;

			int viewWidth = getWidth();
			int viewHeight = getHeight();
			int intrinsicWidth = drawable.getIntrinsicWidth();
			int intrinsicHeight = drawable.getIntrinsicHeight();
			float scale = 1.0f;
			// Only drawables larger than the view are shrunk, and smaller ones stay at 1.0. For a
			// 1000x800 view and a 2000x1000 drawable, min(0.5, 0.8) gives 0.5.
			if (intrinsicWidth > viewWidth && intrinsicHeight <= viewHeight) {
				scale = 1.0f * viewWidth / intrinsicWidth;
			}
			if (intrinsicHeight > viewHeight && intrinsicWidth <= viewWidth) {
				scale = 1.0f * viewHeight / intrinsicHeight;
			}
			if (intrinsicWidth > viewWidth && intrinsicHeight > viewHeight) {
				scale = Math.min(1.0f * viewWidth / intrinsicWidth, 1.0f * viewHeight / intrinsicHeight);
			}

			minScale = scale;

			// Translating first centres the drawable at its own size; scaling about the view's
			// centre afterwards keeps it centred.
			drawMatrix.postTranslate((viewWidth - intrinsicWidth) / 2, (viewHeight - intrinsicHeight) / 2);
			drawMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);

			setImageMatrix(drawMatrix);

			needsInitialFit = false;
		}
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		// Returning true lets the detector go on to deliver onScale for this gesture.
		return true;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onScale(ScaleGestureDetector detector)
	{
		float scale = getScale();
		float scaleFactor = detector.getScaleFactor();

		if (getDrawable() == null)
			return true;

		// 放大的时候，最大到4.0f; 缩小的时候最小到初始化缩放值
		if ((scale < 4.0f && scaleFactor > 1.0f) || (scale > minScale && scaleFactor < 1.0f))
		{
			if (scaleFactor * scale < minScale) {
				scaleFactor = minScale / scale;
			}

			// Clamps the factor so the result lands exactly on the limit: at scale 3.5 a factor of
			// 1.2 would give 4.2, so it becomes 4.0 / 3.5, about 1.143.
			if (scaleFactor * scale > 4.0f) {
				scaleFactor = 4.0f / scale;
			}

			drawMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
			// 调整位置到中间
			centerImage();
			setImageMatrix(drawMatrix);
		}
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{

	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// A double tap is consumed here, so scaling and dragging skip that event.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		scaleDetector.onTouchEvent(event);

		int pointerCount = event.getPointerCount();
		float x = 0, y = 0;
		// 计算多指的中心点
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x = x / pointerCount;
		y = y / pointerCount;

		// The focus is the average position of all fingers.
		if (pointerCount != lastPointerCount) {
			isDragging = false;
			lastFocusX = x;
			lastFocusY = y;
		}
		lastPointerCount = pointerCount;

		RectF rectF = getMatrixRectF();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// When the image is larger than the view, the parent is asked not to intercept
				// touches, so a parent that scrolls does not take this drag.
				if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;

			case MotionEvent.ACTION_MOVE:

				if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}

				float dx = x - lastFocusX, dy = y - lastFocusY;
				// 移动距离达到阈值后才开始拖动
				if (!isDragging)
					isDragging = isBeyondTouchSlop(dx, dy);

				if (isDragging && getDrawable() != null) {
					canScrollHorizontally = true;
					canScrollVertically = true;

					// On an axis where the image is smaller than the view, movement is dropped and
					// that axis is turned off for constrainTranslation.
					if (rectF.width() < getWidth()) {
						dx = 0;
						canScrollHorizontally = false;
					}

					if (rectF.height() < getHeight()){
						dy = 0;
						canScrollVertically = false;
					}

					drawMatrix.postTranslate(dx, dy);

					constrainTranslation();
					setImageMatrix(drawMatrix);
				}

				// Until the drag starts, the slop is measured from where the touch began.
				if (isDragging) {
					lastFocusX = x;
					lastFocusY = y;
				}

				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Resetting the count makes the next touch's first event re-base the focus point.
				lastPointerCount = 0;
				break;
		}
		return true;
	}
	// 拖动后修正位置，避免图片边缘离开控件边界
	private void constrainTranslation()
	{
		RectF rect = getMatrixRectF();
		float dx=0, dy=0;

		int width = getWidth();
		int height = getHeight();

		// Pulls any edge that has moved inside the view back to the view's border, only on axes
		// where scrolling is allowed for the current drag.
		if(rect.top > 0 && canScrollVertically){
			dy = -rect.top;
		}

		if(rect.bottom < height && canScrollVertically){
			dy = height - rect.bottom;
		}

		if(rect.left > 0 && canScrollHorizontally){
			dx = -rect.left;
		}

		if(rect.right < width && canScrollHorizontally){
			dx = width - rect.right;
		}

		drawMatrix.postTranslate(dx, dy);

	}

	/**
	 * 判断移动的距离是否达到边界值
	 */
	private boolean isBeyondTouchSlop(float dx, float dy)
	{
		// Uses straight-line distance: a move of dx 6 and dy 8 is 10 px, which starts a drag if
		// touchSlop is 10 or less.
		return Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
	}

	/**
	 * 变换后图片的上下左右
	 */
	private RectF getMatrixRectF()
	{
		Matrix matrix = drawMatrix;
		RectF rect = new RectF();
		Drawable drawable = getDrawable();
		if (drawable != null)
		{
			// Maps the drawable's intrinsic bounds through drawMatrix to get its on-screen edges;
			// with no drawable, the rectangle stays empty at zero.
			rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			matrix.mapRect(rect);
		}
		return rect;
	}

	/** 双击缩放动画 */
	private class ZoomAnimator implements Runnable
	{
		/** 缩放目标：目标缩放值、焦点X、Y */
		private float targetScale, focusX, focusY;
		/** 变化比例 */
        private float scaleStep;

		public ZoomAnimator(float targetScale, float focusX, float focusY)
		{
			this.targetScale = targetScale;
			this.focusX = focusX;
			this.focusY = focusY;
            // Each frame scales by 7 % toward the target, up or down, about every 16 ms.
            if (getScale() < targetScale) {
                scaleStep = 1.07f;
            } else {
                scaleStep = 0.93f;
            }
		}

		@Override
		public void run()
		{
            drawMatrix.postScale(scaleStep, scaleStep, focusX, focusY);
            centerImage();
            setImageMatrix(drawMatrix);

			float currentScale = getScale();
            if (((scaleStep > 1f) && (currentScale < targetScale))
					|| ((scaleStep < 1f) && (targetScale < currentScale))) {
				postDelayed(this, 16);
            } else {
				// 最后一次
				float deltaScale = targetScale / currentScale;
                // Corrects the overshoot: going from 1.0 to 2.0 takes 11 steps to reach about
                // 2.105, and then a factor of 2.0 / 2.105, about 0.95, lands on 2.0.
                drawMatrix.postScale(deltaScale, deltaScale, focusX, focusY);
                centerImage();
                setImageMatrix(drawMatrix);
                isAnimating = false;
			}
		}
	}

}
