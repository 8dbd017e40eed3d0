/*
 * Builds one StaticLayout per lyric entry in updateLayout. It draws them stacked so that the
 * current line is centred vertically, with the others above and below it separated by the divider
 * gap. Taps are matched against the same positions from lineTop, so drawing and hit testing agree.
 * While loading, or with no lyric, a single message is centred instead.
 */
package com.fenvaro.lyriclibrary.view

import android.content.Context
import android.graphics.Canvas
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import lyriclistener.OnLyricListener

/**
 * The whole lyric, the current line centred and highlighted. A tap on a timed line reports its
 * time (TYPE_PLAY); a tap anywhere else reports TYPE_LYRIC.
 */
class LyricView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LyricView2(context, attrs, defStyleAttr) {

    private val paint = TextPaint().apply { isAntiAlias = true }
    private val layouts = ArrayList<StaticLayout>()
    private var listener: OnLyricListener? = null

    init {
        // Consumes every touch event but acts only when the finger lifts.
        setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) onTap(event.y)
            true
        }
    }

    fun setOnPlayClickListener(listener: OnLyricListener?) {
        this.listener = listener
    }

    override fun updateLayout() {
        layouts.clear()
        // With no width nothing is built, so nothing can be drawn or tapped until layout runs
        // again.
        if (width == 0) return
        paint.textSize = mCurrentSize
        for (entry in mLrcEntryList) {
            layouts.add(createStaticLayout(entry.text(), paint))
        }
        invalidate()
    }

    /** Top of each line when the current one is centred. */
    private fun lineTop(index: Int): Float {
        var top = height * .5f - (layouts.getOrNull(mCurrentLine)?.height ?: 0) * .5f
        if (index < mCurrentLine) {
            for (i in index until mCurrentLine) top -= layouts[i].height + mDividerHeight
        } else {
            for (i in mCurrentLine until index) top += layouts[i].height + mDividerHeight
        }
        return top
    }

    private fun onTap(y: Float) {
        for (i in layouts.indices) {
            val top = lineTop(i)
            // Lines without a time are passed over, so a tap on them falls through to TYPE_LYRIC.
            if (y >= top && y <= top + layouts[i].height && mLrcEntryList[i].hasTime()) {
                listener?.onPlayClick(mLrcEntryList[i].startTime(), OnLyricListener.TYPE_PLAY)
                return
            }
        }
        listener?.onPlayClick(0, OnLyricListener.TYPE_LYRIC)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isLoading || !hasLyric()) {
            paint.textSize = mCurrentSize
            paint.color = mEmptyColor
            val layout = createStaticLayout((if (isLoading) mLoadingText else mEmptyText) ?: "", paint)
            drawAt(canvas, layout, mPadding, (height - layout.height) * .5f)
            return
        }
        for (i in layouts.indices) {
            // The layouts were built with this same paint, so changing its colour here recolours
            // the line about to be drawn.
            paint.color = if (i == mCurrentLine) mCurrentLightColor else mDefaultColor
            drawAt(canvas, layouts[i], mPadding, lineTop(i))
        }
    }

    private fun drawAt(canvas: Canvas, layout: StaticLayout, x: Float, y: Float) {
        // Restoring keeps each line's translation from adding to the next.
        val count = canvas.save()
        canvas.translate(x, y)
        layout.draw(canvas)
        canvas.restoreToCount(count)
    }
}
