/*
 * Draws a track, a filled part and a thumb whose centre runs from one radius in from the left edge
 * to one radius in from the right, the radius being a quarter of the view's height. A touch maps
 * the finger's x back through the same geometry and goes through the progress setter, which
 * clamps, redraws and calls the listener. fromUser is true only while a touch sets progress.
 */
package com.fenvaro.basscutter.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import kotlin.math.roundToInt

/**
 * A seek bar drawn by DrawingTextureView's render loop: a track, the part up to the progress and a
 * round thumb. Dragging sets the progress; the listener hears of drags and of every change.
 */
class AudioSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DrawingTextureView(context, attrs, defStyleAttr) {

    interface OnProgressChangedListener {
        fun onStartTrackingTouch(seekBar: AudioSeekBar)
        fun onProgressChanged(seekBar: AudioSeekBar, progress: Int, fromUser: Boolean)
        fun onStopTrackingTouch(seekBar: AudioSeekBar)
    }

    private var listener: OnProgressChangedListener? = null
    private var fromUser = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var max: Int = 100
        set(value) {
            // A negative max becomes 0. Lowering max below progress pulls progress down through
            // its setter, which reports the change with fromUser false.
            field = maxOf(value, 0)
            if (progress > field) progress = field
            startDrawing()
        }

    var progress: Int = 0
        set(value) {
            // Out-of-range values are clamped, and an unchanged value neither redraws nor calls
            // the listener.
            val clamped = value.coerceIn(0, max)
            if (clamped != field) {
                field = clamped
                startDrawing()
                listener?.onProgressChanged(this, clamped, fromUser)
            }
        }

    fun setOnProgressChangedListener(listener: OnProgressChangedListener?) {
        this.listener = listener
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        startDrawing()
    }

    override fun drawCanvas(canvas: Canvas): Boolean {
        val radius = height / 4f
        val y = height / 2f
        // Width 200 and height 40 give radius 10 and a track 180 long, so progress 50 of 100 puts
        // the thumb at 10 + 90 = 100. With max 0 the thumb stays at the left end.
        val x = radius + (width - 2 * radius) * (if (max > 0) progress.toFloat() / max else 0f)
        paint.strokeWidth = radius / 2
        paint.color = Color.LTGRAY
        canvas.drawLine(radius, y, width - radius, y, paint)
        paint.color = if (isEnabled) Color.rgb(0x21, 0x96, 0xF3) else Color.GRAY
        canvas.drawLine(radius, y, x, y, paint)
        canvas.drawCircle(x, y, radius, paint)
        // The picture changes only with progress, max or enabled, which start drawing again.
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking the gesture over.
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this)
                trackTo(event.x)
            }
            MotionEvent.ACTION_MOVE -> trackTo(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                trackTo(event.x)
                listener?.onStopTrackingTouch(this)
            }
        }
        return true
    }

    private fun trackTo(x: Float) {
        val radius = height / 4f
        val span = width - 2 * radius
        fromUser = true
        // With the same size, a touch at x 55 gives (55 - 10) / 180 * 100 = 25. The setter clamps
        // touches past either end, and a view too narrow for a track gives 0.
        progress = if (span > 0) ((x - radius) / span * max).roundToInt() else 0
        fromUser = false
    }
}
