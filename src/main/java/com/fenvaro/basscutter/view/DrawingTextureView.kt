/*
 * Runs a render loop on Dispatchers.Default that draws subclass content onto a TextureView. When
 * the surface texture becomes available, a Surface and bounds are built and runLoop starts,
 * alternating drawFrame and pauseFrame. Each frame clears the canvas to transparent, calls
 * drawCanvas and posts the result. The value drawCanvas returns becomes the drawing flag, so
 * returning false stops drawing until setDrawing or startDrawing sets it again. When the texture
 * is destroyed, running is cleared, the loop is cancelled and the Surface is released.
 */
package com.fenvaro.basscutter.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView

abstract class DrawingTextureView constructor(context: Context,
                                              attrs: AttributeSet?, defStyleAttr: Int)
    : TextureView(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener {

    /**
     * Cleared whenever drawCanvas returns false; while it is false the loop keeps pausing but
     * draws nothing.
     */
    private var drawing = true
    private var surface: Surface? = null
    private var bounds: Rect? = null
    /**
     * Set on each new surface texture; cleared on destruction, or when a canvas cannot be unlocked
     * even on the retry.
     */
    private var running = true
    /**
     * Because the scope uses a SupervisorJob, a failed or cancelled loop leaves the scope usable,
     * so the next available texture can launch a new loop.
     */
    private val scope: CoroutineScope = SurfaceScope()

    companion object {
        // Pause between frames in milliseconds; 10 ms caps the loop near 100 frames per second,
        // before drawing time.
        private var delayMs = 10

        val frameDelay: Int
            get() = delayMs
    }

    init {
        surfaceTextureListener = this
        // Non-opaque so the transparent clear in drawFrame lets the views behind show through.
        isOpaque = false
    }

    protected abstract fun drawCanvas(canvas: Canvas): Boolean

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        this.surface = Surface(surface)
        bounds = Rect(0, 0, width, height)
        running = true
        scope.launch(Dispatchers.Default) {
            runLoop()
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) { }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        running = false
        scope.coroutineContext.cancelChildren()
        this.surface?.release()
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) { }

    /**
     * Ignores any background drawable, which TextureView does not support.
     */
    override fun setBackgroundDrawable(background: Drawable?) { }

    private suspend fun CoroutineScope.runLoop() {
        if (!running || !isActive)
            return
        // Waits one frameDelay before the first frame; after that, the exit checks follow each
        // frame.
        pauseFrame()
        while (true) {
            if (drawing) {
                drawFrame()
            }

            if (!running || !isActive) {
                break
            }

            pauseFrame()
        }
    }

    private fun drawFrame() {
        var canvas: Canvas? = null
        try {
            canvas = surface!!.lockCanvas(bounds)
            // The buffer from lockCanvas is not guaranteed to hold the previous frame, so it is
            // cleared before the subclass draws.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            try {
                drawing = drawCanvas(canvas)
            } catch (e: Throwable) { /* Just to be safe. */
            }
            surface!!.unlockCanvasAndPost(canvas)
        } catch (ignore: Throwable) {
            // Retry releasing the canvas; if that fails too, stop the render loop
            try {
                surface!!.unlockCanvasAndPost(canvas)
            } catch (ignore: Throwable) {
                running = false
            }
        }
    }

    private suspend fun pauseFrame() {
        try {
            // A zero or negative delay skips the pause; a cancellation thrown by delay is
            // swallowed here and ends the loop through the isActive check.
            if (frameDelay > 0) {
                delay(frameDelay.toLong())
            }
        } catch (ignore: Throwable) {
        }
    }

    fun setDrawing(drawing: Boolean) {
        this.drawing = drawing
    }

    fun startDrawing() {
        setDrawing(true)
    }

    private class SurfaceScope : CoroutineScope {
        override val coroutineContext = SupervisorJob() + Dispatchers.Main
    }
}
