/*
 * Stateless helpers that convert dp and sp to pixels and pixels back to sp using the context's
 * display metrics, read the default display's pixel height, and style UI: a luminance test,
 * status-bar icon appearance and switch tint lists.
 */
package com.fenvaro.music.base.net.utils

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowCompat

object DisplayUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before the truncating toInt rounds half up for non-negative results: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (dp * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun spToPx(context: Context, sp: Int): Int = (sp * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()

    @JvmStatic
    fun pxToSp(context: Context, px: Float): Float = px / context.resources.displayMetrics.scaledDensity

    fun getScreenHeight(context: Context): Int {
        val metric = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(metric)
        return metric.heightPixels
    }

    /** Whether a colour is light enough for dark text on it. */
    @JvmStatic
    fun isLightColor(color: Int): Boolean = ColorUtils.calculateLuminance(color) >= 0.5

    /** Dark status-bar icons when light is true. */
    @JvmStatic
    fun setLightStatusBar(activity: Activity, light: Boolean) {
        WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars = light
    }

    /** A switch's thumb and track in the on colour when checked, else in the off colour. */
    @JvmStatic
    fun tintSwitch(switch: SwitchCompat, on: Int, off: Int) {
        // The empty state set matches any state, so it must stay last or it would shadow the
        // checked entry.
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        switch.thumbTintList = ColorStateList(states, intArrayOf(on, Color.LTGRAY))
        // The checked track uses the on colour at alpha 128 of 255, roughly half opacity; the
        // unchecked track uses off unchanged.
        switch.trackTintList = ColorStateList(states, intArrayOf(ColorUtils.setAlphaComponent(on, 128), off))
    }
}
