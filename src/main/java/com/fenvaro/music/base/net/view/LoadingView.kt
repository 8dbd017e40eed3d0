/*
 * Rotates the image from 0 to 360 degrees once a second, endlessly and at a constant speed.
 */
package com.fenvaro.music.base.net.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView

/** Spinner of the online screens' loading layer: its image turns while started. */
class LoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private val spin = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
    }

    fun start() {
        // Repeated calls leave a running spin alone instead of restarting it from 0.
        if (!spin.isStarted) spin.start()
    }

    fun stop() {
        spin.cancel()
        // Cancelling leaves the image at whatever angle it reached, so the angle is reset here.
        rotation = 0f
    }

    override fun onDetachedFromWindow() {
        // An endless animator would otherwise keep running after the view leaves the window.
        spin.cancel()
        super.onDetachedFromWindow()
    }
}
