/*
 * Abstract Android view base that keeps a list of timed lyric entries and tracks which line is
 * current and how far playback has moved through it. Subclasses do the drawing through
 * updateLayout and onCurrentLineChanged. Lyrics arrive via setLyric, setLyricList or loadLyrics,
 * which also observes VisualizerModes on a main-thread scope that is cancelled on detach.
 * setLyricList resets state, copies the entries, replays the last known time through updateTime,
 * then calls updateLayout. updateTime hands off to refreshLineProgress on the main thread, which
 * picks the line and its end time and then sets mProgress in the range 0..1.
 */
package com.fenvaro.lyriclibrary.view

import android.content.Context
import android.os.Build
import android.os.Looper
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import model.LrcEntry
import res.LyricColors
import res.LyricStrings
import res.ViewStyleable
import util.DensityUtils
import util.LrcUtils
import app.visualizer.VisualizerModes
import kotlin.math.max

abstract class LyricView2(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : View(context, attrs, defStyleAttr) {

    companion object {
        // The current line ends at its own end time, else at the start of the next timed line,
        // else at the given duration.
        private fun refreshLineProgress(view: LyricView2, time: Long, duration: Long) {
            // If findLine returns an index at or past the list size, lineStart falls back to 0 and
            // the line's own end time is not read.
            val line = LrcUtils.findLine(view.mLrcEntryList, time)
            val lineStart = if (line < view.mLrcEntryList.size) view.mLrcEntryList[line].startTime() else 0L
            var lineEnd: Long = 0

            // A line's own end time counts only when it is strictly later than its start, so an
            // entry whose end time is zero or not after its start falls through to the scan below.
            if (line < view.mLrcEntryList.size && view.mLrcEntryList[line].endTime() > lineStart) {
                lineEnd = view.mLrcEntryList[line].endTime()
            } else {
                var index = line + 1
                val last = view.mLrcEntryList.size
                while (index <= last) {
                    if (index < view.mLrcEntryList.size) {
                        if (view.mLrcEntryList[index].hasTime()) {
                            lineEnd = view.mLrcEntryList[index].startTime()
                            break
                        }
                    } else {
                        lineEnd = duration
                    }
                    index++
                }
            }

            // Progress is zeroed before the subclass is notified, so the new line never shows the
            // previous line's fill.
            if (view.mCurrentLine != line) {
                view.mCurrentLine = line
                view.mProgress = 0F
                view.onCurrentLineChanged(line)
            }
            // When lineEnd stays at or below lineStart, updateProgressFraction changes nothing and
            // mProgress keeps its earlier value.
            view.updateProgressFraction(time, lineStart, lineEnd)
        }
    }

    protected var mEmptyText: String? = null

    protected var mLoadingText: String? = null

    protected var mGravity: Int = 0

    protected var isLoading: Boolean = false

    /**
     * Owned by the view: setLyricList copies the caller's entries into it rather than keeping the
     * caller's list.
     */
    protected var mLrcEntryList: ArrayList<LrcEntry> = ArrayList()

    protected var mCurrentLine: Int = 0

    protected var mProgress: Float = 0F

    /**
     * Set to true only for the duration of the invalidate call in updateProgressFraction.
     */
    protected var isUpdateProgress: Boolean = false

    /**
     * True when at least one entry carries a time. updateTime ignores every call while this is
     * false.
     */
    protected var hasTime: Boolean = false

    /**
     * The last position passed to updateTime, kept so setLyricList can re-apply it to a newly
     * loaded list.
     */
    private var currentTime: Long = 0L

    private var duration: Long = 0L

    /**
     * Runs on the main dispatcher. A SupervisorJob keeps one failing child from cancelling the
     * others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Horizontal inset applied to both sides when the lyric width and line X positions are
     * computed.
     */
    protected var mPadding = 0f

    private var mPaddingLeft = 0f

    private var mPaddingRight = 0f

    var mDividerHeight = 0f

    protected var mDefaultSize = 0f

    protected var mCurrentSize = 0f

    protected var mDefaultColor = 0

    protected var mCurrentNormalColor = 0

    protected var mCurrentLightColor = 0

    protected var mEmptyColor = 0

    protected abstract fun updateLayout()

    protected fun createStaticLayout(
        source: CharSequence,
        paint: TextPaint,
        spacingMult: Float = 1f
    ): StaticLayout {
        // Gravity 1 aligns text to the start, 2 to the end, and any other value centers it.
        // getLineStartX and getLineEndX use the same mapping.
        val alignment: Layout.Alignment = when (mGravity) {
            1 -> Layout.Alignment.ALIGN_NORMAL
            2 -> Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_CENTER
        }
        // The width comes from lrcWidth, so a layout built before the view has a size is zero
        // pixels wide.
        val builder = StaticLayout.Builder.obtain(source, 0, source.length, paint, lrcWidth.toInt())
            .setAlignment(alignment)
            .setLineSpacing(0f, spacingMult)
            .setIncludePad(true)
        // Fallback-font line spacing can only be requested on API 28 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            builder.setUseLineSpacingFromFallbacks(true)
        }
        return builder.build()
    }

    init {
        val array = context.obtainStyledAttributes(attrs, ViewStyleable.lyricView)
        mPaddingLeft = array.getDimension(
            ViewStyleable.paddingLeft,
            DensityUtils.dp2px(context, 50f)
        )
        mPaddingRight = array.getDimension(
            ViewStyleable.paddingRight,
            DensityUtils.dp2px(context, 50f)
        )
        // Padding becomes the larger of the left and right values, for example 50dp and 30dp give
        // 50dp. A padding attribute, if set, overrides that.
        mPadding = max(mPaddingLeft, mPaddingRight)
        mPadding = array.getDimension(ViewStyleable.padding, mPadding)
        mDividerHeight = array.getDimension(
            ViewStyleable.dividerHeight,
            DensityUtils.dp2px(context, 10f)
        )
        mDefaultSize = array.getDimension(ViewStyleable.defaultSize, DensityUtils.sp2px(context, getDefaultSize()))
        mDefaultColor = array.getColor(ViewStyleable.defaultColor, resources.getColor(LyricColors.defaultColor))
        mCurrentSize = array.getDimension(ViewStyleable.currentSize, DensityUtils.sp2px(context, getCurrentSize()))
        mCurrentNormalColor = array.getColor(ViewStyleable.currentNormalColor, resources.getColor(LyricColors.normalColor))
        mCurrentLightColor = array.getColor(ViewStyleable.currentLightColor, resources.getColor(LyricColors.lightColor))
        mEmptyColor = array.getColor(ViewStyleable.emptyColor, mCurrentNormalColor)
        mEmptyText = array.getString(ViewStyleable.emptyText) ?: resources.getString(LyricStrings.emptyText)
        mLoadingText = array.getString(ViewStyleable.loadingText) ?: resources.getString(LyricStrings.loadingText)
        mGravity = array.getInteger(ViewStyleable.gravity, 0)
        val autoLoad = array.getBoolean(ViewStyleable.autoLoad, false)

        array.recycle()

        if (autoLoad) {
            // The styled attributes are already recycled at this point, and loading needs nothing
            // from them.
            loadLyrics()
        }
    }

    /**
     * The current snapshot is shown right away. Each update then either switches to the loading
     * state (pair.first true) or replaces the list with pair.second. Each call launches another
     * observer.
     */
    fun loadLyrics() {
        this.setLyricList(VisualizerModes.currentLyrics())
        scope.launch {
            VisualizerModes.observe(this) { pair ->
                if (pair.first) {
                    this@LyricView2.showLoading()
                } else {
                    this@LyricView2.setLyricList(pair.second)
                }
            }
        }
    }

    protected open fun getCurrentSize(): Float = 16f

    protected fun getDefaultSize(): Float = 14f

    protected val lrcWidth: Float
        get() {
            // Example: width 1080 and padding 150 give 780. If the padding leaves no positive
            // width, the full view width is used instead.
            val available = width - mPadding * 2
            return if (available > 0) available else width.toFloat()
        }

    fun hasLyric(): Boolean {
        return mLrcEntryList.isNotEmpty()
    }

    /**
     * Example with centered gravity, width 1080 and lineWidth 780: a single line starts at 150.
     * With several lines and textWidth 300, the start is 1860/2 - 300 = 630, so the text ends at
     * the line box's right edge.
     */
    protected fun getLineStartX(lineWidth: Float, textWidth: Float, lineCount: Int): Float {
        val flag = textWidth > lineWidth
        return when (mGravity) {
            1 -> {
                if (lineCount == 1) {
                    mPadding
                } else {
                    if (flag) width - mPadding - lineWidth else width - mPadding - textWidth
                }
            }

            2 -> {
                if (lineCount == 1) {
                    width - mPadding - lineWidth
                } else {
                    if (flag) mPadding else mPadding + lineWidth - textWidth
                }
            }

            else -> {
                if (lineCount != 1) {
                    if (flag) (width - lineWidth) / 2 else (width + lineWidth) / 2 - textWidth
                } else {
                    (width - lineWidth) / 2
                }
            }
        }
    }

    /**
     * Example with centered gravity, width 1080, lineWidth 780 and textWidth 300: a single line
     * ends at 150 + 300 = 450. With several lines, the end is always the box's right edge at 930.
     */
    protected fun getLineEndX(lineWidth: Float, textWidth: Float, lineCount: Int): Float {
        val flag = textWidth > lineWidth
        return when (mGravity) {
            1 -> {
                if (lineCount == 1) {
                    if (flag) mPadding + lineWidth else mPadding + textWidth
                } else width - mPadding
            }

            2 -> {
                if (lineCount == 1) {
                    if (flag) width - mPadding else width - mPadding - lineWidth + textWidth
                } else lineWidth + mPadding
            }

            else -> {
                if (lineCount == 1) {
                    if (flag) (width + lineWidth) / 2 else (width - lineWidth) / 2 + textWidth
                } else (width + lineWidth) / 2
            }
        }
    }

    /**
     * Clears the entries, line and progress but leaves hasTime, currentTime and duration as they
     * were.
     */
    open fun reset() {
        mLrcEntryList.clear()
        mCurrentLine = 0
        mProgress = 0f
        invalidate()
    }

    fun showLoading() {
        isLoading = true
        invalidate()
    }

    val currentText: String
        get() {
            // An empty list or an out-of-range line gives an empty string instead of an exception.
            return if (mLrcEntryList.size > mCurrentLine) {
                mLrcEntryList[mCurrentLine].text()
            } else ""
        }

    protected open fun onCurrentLineChanged(@Suppress("UNUSED_PARAMETER") lineIndex: Int) {
        invalidate()
    }

    fun setEmptyColor(color: Int) {
        mEmptyColor = color
        // postInvalidate lets the color setters run off the main thread. The text setters call
        // invalidate and so belong on the main thread.
        postInvalidate()
    }

    open fun setEmptyText(text: String) {
        mEmptyText = text
        invalidate()
    }

    open fun setGravity(gravity: Int) {
        // Only stores the value. Nothing is laid out again or redrawn here.
        this.mGravity = gravity
    }

    fun setLightColor(color: Int) {
        mCurrentLightColor = color
        postInvalidate()
    }

    open fun setLoadingText(text: String) {
        mLoadingText = text
        invalidate()
    }

    fun setLyric(lyric: String) {
        setLyricList(LrcUtils.parseLrc(lyric))
    }

    fun setLyricList(lyricEntryList: List<LrcEntry>?) {
        reset()
        // Null or empty input leaves the view with no lyrics after the reset.
        if (lyricEntryList != null && lyricEntryList.isNotEmpty()) {
            mLrcEntryList.addAll(lyricEntryList)
            hasTime = lyricEntryList.any { it.hasTime() }
        }
        // Re-applies the last known position so the current line is right as soon as a new list
        // arrives.
        updateTime(currentTime, duration)
        isLoading = false
        updateLayout()
    }

    fun setNormalColor(color: Int) {
        mCurrentNormalColor = color
        postInvalidate()
    }

    fun setPadding(padding: Float) {
        mPadding = padding
        invalidate()
    }

    fun setTextColor(color: Int) {
        mCurrentLightColor = color
        mEmptyColor = color
        postInvalidate()
    }

    open fun setTextSize(size: Float) {
        mDefaultSize = DensityUtils.sp2px(getContext(), size)
        // Both sizes are set to the same converted value, and no redraw or layout follows.
        mCurrentSize = DensityUtils.sp2px(getContext(), size)
    }

    fun setDividerHeight(dividerHeight: Float) {
        this.mDividerHeight = dividerHeight
        invalidate()
    }

    protected fun runOnMainThread(r: Runnable) {
        // Runs inline when already on the main thread. Otherwise the runnable is posted to this
        // view's queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run()
        } else {
            post(r)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scope.cancel()
    }

    protected override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateLayout()
    }

    /**
     * Example: start 1000, end 3000 and time 2500 give 0.75. A time before start clamps to 0 and
     * one past end clamps to 1. When end is not after start, nothing changes.
     */
    private fun updateProgressFraction(time: Long, start: Long, end: Long) {
        if (end > start) {
            try {
                val f = (time - start) * 1.0f / (end - start)
                mProgress = f.coerceIn(0f, 1f)
                isUpdateProgress = true
                invalidate()
                isUpdateProgress = false
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    fun updateTime(time: Long, duration: Long) {
        // Without lyrics or timed entries, the call is dropped and the time and duration are not
        // stored either.
        if (hasLyric() && hasTime) {
            currentTime = time
            this.duration = duration
            runOnMainThread { refreshLineProgress(this, time, duration) }
        }
    }
}
