/*
 * Draws synced lyrics in one row, or in two rows that take turns, and sweeps a highlight colour
 * across the current line. updateLayout builds one StaticLayout per lyric entry. onDraw takes one
 * of four branches: loading text, empty text, two rows or one row. Every branch draws an optional
 * outline pass with a 2px stroke first, then the fill pass, on the one shared paint, so
 * strokeWidth must go back to 0 after each outline. The loading and empty layouts are built on
 * first draw and cached; setters that change their text, size or gravity clear the cache.
 */
package com.fenvaro.lyriclibrary.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import listener.OnPlayClickListener
import model.LrcLineLayout
import res.ViewColors
import res.ViewStyleable

class TwoLyricView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LyricView2(context, attrs, defStyleAttr) {

    /**
     * Kept at 2 or below by init and setMaxLine; a value above 1 picks the two-row branch in
     * onDraw, and any other value, including 0 or less, picks the single row.
     */
    private var maxLines = 1
    /**
     * One layout per entry of mLrcEntryList, in the same order, so mCurrentLine indexes both
     * lists; updateLayout clears and refills it.
     */
    private val lines: MutableList<LrcLineLayout> = java.util.ArrayList()
    /**
     * Built in onDraw only when null; setEmptyText, setTextSize and setGravity set it back to null
     * so the next draw rebuilds it.
     */
    private var emptyLayout: StaticLayout? = null
    /**
     * The attribute read in init overwrites this default, and that read falls back to false.
     */
    private var hasOutline = true
    private var outlineColor: Int

    //param used to draw lrc
    private val paint = TextPaint()
    /**
     * One rect reused as the clip area for every clipped pass, reset before each use.
     */
    private val lineRect = RectF()
    private var loadingLayout: StaticLayout? = null
    private var lyricListener: OnPlayClickListener? = null

    override fun getCurrentSize(): Float =
        getDefaultSize()

    init {
        // The typed array is recycled once every attribute has been read, so all reads must stay
        // before recycle().
        val typedArray = context.obtainStyledAttributes(attrs, ViewStyleable.TwoLyricView)
        maxLines = typedArray.getInteger(ViewStyleable.TwoLyricView_maxLine, 1)
        if (maxLines > 2) {
            maxLines = 2
        }
        hasOutline = typedArray.getBoolean(ViewStyleable.TwoLyricView_outline, false)
        val bold = typedArray.getBoolean(ViewStyleable.TwoLyricView_bold, false)
        typedArray.recycle()
        outlineColor = resources.getColor(ViewColors.music_outline_color)

        paint.isAntiAlias = true
        paint.textSize = mCurrentSize
        paint.textAlign = Paint.Align.LEFT
        // With FILL_AND_STROKE and a width of 0 the text is only filled; outline passes set the
        // width to 2 for one draw and then put it back.
        paint.strokeWidth = 0f // the font doesn't need outline
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.isFakeBoldText = bold
        // The listener is told whether lyrics are loaded, so it can react to a tap on the empty
        // view in a different way.
        setOnClickListener { lyricListener?.onPlayClick(hasLyric()) }
    }

    override fun setTextSize(textSize: Float) {
        super.setTextSize(textSize)
        // The cached layouts were measured at the old size, so they are dropped here and the lyric
        // layouts are rebuilt.
        emptyLayout = null
        loadingLayout = null
        updateLayout()
    }

    override fun setGravity(gravity: Int) {
        super.setGravity(gravity)
        emptyLayout = null
        loadingLayout = null
        updateLayout()
    }

    override fun updateLayout() {
        // Nothing is built while lyrics are missing or the view has no width yet; lines keeps its
        // old content until a later call passes this check.
        if (!hasLyric() || width == 0) {
            return
        }
        lines.clear()

        paint.textSize = mCurrentSize
        for (entry in mLrcEntryList) {
            lines.add(LrcLineLayout(createStaticLayout(entry.text(), paint)))
        }
        invalidate()

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // This local hides the view's height and holds its vertical centre; each branch places
        // text around it.
        val height = height * .5f
        var layout: StaticLayout?
        if (isLoading) {
            paint.textSize = mCurrentSize
            if (loadingLayout == null) {
                loadingLayout = createStaticLayout(mLoadingText ?: "", paint)
            }
            layout = loadingLayout
            if (layout == null) {
                return
            }
            if (this.hasOutline) {
                paint.color = outlineColor
                paint.strokeWidth = 2f
                // The outline goes down first so the fill pass draws over the inner half of the
                // stroke.
                drawLayout(canvas, layout, height - layout.height * .5f)
                paint.strokeWidth = 0f
            }
            paint.color = mEmptyColor
            drawLayout(canvas, layout, height - layout.height * .5f)
        } else if (!hasLyric()) {
            paint.textSize = mCurrentSize
            if (emptyLayout == null) {
                emptyLayout = createStaticLayout(mEmptyText ?: "", paint)
            }
            layout = emptyLayout
            if (layout == null) {
                return
            }
            if (this.hasOutline) {
                paint.color = outlineColor
                paint.strokeWidth = 2f
                drawLayout(canvas, layout, height - layout.height * .5f)
                paint.strokeWidth = 0f
            }
            paint.color = mEmptyColor
            drawLayout(canvas, layout, height - layout.height * .5f)
        } else if (maxLines > 1) {

            //draw current line lyric
            if (mCurrentLine < lines.size) {
                layout = lines[mCurrentLine].layout
                //find the line need to be painted
                paint.textSize = mCurrentSize
                val count = layout.lineCount
                var width = 0f
                var line = 0
                // Pixel length of the current text that is sung, found by scaling its full
                // measured width by mProgress.
                val highlightLength = paint.measureText(currentText) * mProgress
                while (line < count) {
                    width += layout.getLineWidth(line)
                    if (width >= highlightLength || line == count - 1) {
                        break
                    }
                    line++
                }
                if (line >= 0 && line < count) {
                    val lineTop = layout.getLineTop(line)
                    val lineBottom = layout.getLineBottom(line)
                    val lineHeight = (lineBottom - lineTop).toFloat()
                    val startPosition = (lineTop + lineBottom) * .5f
                    val offset: Float
                    val canvasStart: Float
                    canvasStart = if (mCurrentLine % 2 == 0) {
                        height - mDividerHeight * .5f - lineHeight * .5f
                    } else {
                        height + mDividerHeight * .5f + lineHeight * .5f
                    }
                    // Moves the layout so the centre of the chosen wrapped line falls on
                    // canvasStart; the clip rect then hides its other wrapped lines.
                    offset = canvasStart - startPosition
                    // The RectF set operator takes left, top and right in brackets, with bottom as
                    // the assigned value.
                    lineRect[mPadding, canvasStart - lineHeight * .5f, this.width - mPadding] = canvasStart + lineHeight * .5f
                    if (this.hasOutline) {
                        paint.color = outlineColor
                        paint.strokeWidth = 2f
                        drawClippedLayout(canvas, layout, lineRect, offset)
                        paint.strokeWidth = 0f
                    }
                    // The whole line is drawn in the normal colour, and then the highlight colour
                    // is drawn only inside the lit part.
                    paint.color = mCurrentNormalColor
                    drawClippedLayout(canvas, layout, lineRect, offset)
                    paint.color = mCurrentLightColor
                    // The clip rect's x bounds come from the base helpers, given the line width,
                    // its lit part (line width minus the unlit rest) and the paragraph direction.
                    lineRect[getLineStartX(
                        layout.getLineWidth(line),
                        layout.getLineWidth(line) - (width - highlightLength),
                        layout.getParagraphDirection(line)
                    ), canvasStart - lineHeight * 0.5f, getLineEndX(
                        layout.getLineWidth(line),
                        layout.getLineWidth(
                            line
                        ) - (width - highlightLength),
                        layout.getParagraphDirection(line)
                    )] =
                        canvasStart + lineHeight * 0.5f
                    drawClippedLayout(canvas, layout, lineRect, offset)
                }
            }
            // The next entry goes in the row the current line doesn't use. Only its first wrapped
            // line is drawn, in the default colour, with no highlight.
            if (mCurrentLine + 1 < lines.size) {
                layout = lines[mCurrentLine + 1].layout
                paint.textSize = mCurrentSize
                val lineHeight: Float
                val canvasStart: Float
                val startPosition: Float
                // A layout with no lines ends the draw here, since getLineTop(0) needs at least
                // one line.
                if (layout.lineCount <= 0) return
                val lineTop = layout.getLineTop(0)
                val lineBottom = layout.getLineBottom(0)
                lineHeight = (lineBottom - lineTop).toFloat()
                startPosition = (lineTop + lineBottom) * .5f
                if (mCurrentLine % 2 == 0) {
                    canvasStart = height + mDividerHeight * .5f + lineHeight * .5f
                } else {
                    canvasStart = height - mDividerHeight * .5f - lineHeight * .5f
                }
                val offset = canvasStart - startPosition
                lineRect[mPadding, canvasStart - lineHeight * .5f, width - mPadding] = canvasStart + lineHeight * .5f
                if (this.hasOutline) {
                    paint.color = outlineColor
                    paint.strokeWidth = 2f
                    drawClippedLayout(canvas, layout, lineRect, offset)
                    paint.strokeWidth = 0f
                }
                paint.color = mDefaultColor
                drawClippedLayout(canvas, layout, lineRect, offset)
            }
        } else {

            //draw current line lyric
            if (mCurrentLine < lines.size) {
                layout = lines[mCurrentLine].layout
                //find the line need to be painted
                paint.textSize = mCurrentSize
                val count = layout.lineCount
                var width = 0f
                var line = 0
                val highlightLength = paint.measureText(currentText) * mProgress
                while (line < count) {
                    width += layout.getLineWidth(line)
                    if (width >= highlightLength || line == count - 1) {
                        break
                    }
                    line++
                }
                if (line >= 0 && line < count) {
                    val lineTop = layout.getLineTop(line)
                    val lineBottom = layout.getLineBottom(line)
                    val offset: Float
                    // In one-row mode the chosen wrapped line is centred on the view, whatever the
                    // line index.
                    offset = height - (lineTop + lineBottom) * .5f
                    val halfLineHeight = (lineBottom - lineTop) * .5f
                    lineRect[mPadding, height - halfLineHeight, this.width - mPadding] = height + halfLineHeight
                    if (this.hasOutline) {
                        paint.color = outlineColor
                        paint.strokeWidth = 2f
                        drawClippedLayout(canvas, layout, lineRect, offset)
                        paint.strokeWidth = 0f
                    }
                    paint.color = mCurrentNormalColor
                    drawClippedLayout(canvas, layout, lineRect, offset)
                    paint.color = mCurrentLightColor
                    lineRect[getLineStartX(
                        layout.getLineWidth(line),
                        layout.getLineWidth(line) - (width - highlightLength),
                        layout.getParagraphDirection(line)
                    ), height - halfLineHeight, getLineEndX(
                        layout.getLineWidth(line),
                        layout.getLineWidth(
                            line
                        ) - (width - highlightLength),
                        layout.getParagraphDirection(line)
                    )] =
                        height + halfLineHeight
                    drawClippedLayout(canvas, layout, lineRect, offset)
                }
            }
        }
    }

    /**
     * Clips to lineRect, shifts by the padding across and offset down, and draws; restoreToCount
     * in finally undoes both the clip and the shift even when draw throws.
     */
    private fun drawClippedLayout(canvas: Canvas, lineBaseline: StaticLayout?, lineRect: RectF, offset: Float) {
        if (lineBaseline == null)
            return

        val count = canvas.save()
        canvas.clipRect(lineRect)
        try {
            canvas.translate(mPadding, offset)
            lineBaseline.draw(canvas)
        } finally {
            canvas.restoreToCount(count)
        }
    }

    /**
     * Works like drawClippedLayout but without a clip, so every wrapped line of the loading or
     * empty text shows.
     */
    private fun drawLayout(canvas: Canvas, lineBaseline: StaticLayout?, offset: Float) {
        if (lineBaseline == null)
            return
        val mPadding = mPadding
        val count = canvas.save()
        canvas.translate(mPadding, offset)
        try {
            lineBaseline.draw(canvas)
        } finally {
            canvas.restoreToCount(count)
        }
    }


    fun setOnLyricListener(lyricListener: OnPlayClickListener?) {
        this.lyricListener = lyricListener
    }

    /**
     * The cached layout is cleared first so the next onDraw rebuilds it from the new text.
     */
    override fun setLoadingText(text: String) {
        loadingLayout = null
        super.setLoadingText(text)
    }

    override fun setEmptyText(text: String) {
        emptyLayout = null
        super.setEmptyText(text)
    }

    /**
     * Only invalidates, because the layouts in lines don't depend on the row count; the draw
     * branch is chosen again on the next onDraw.
     */
    fun setMaxLine(maxLine: Int) {
        maxLines = maxLine
        if (maxLine > 2) {
            maxLines = 2
        }
        invalidate()
    }
}
