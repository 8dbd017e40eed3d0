package com.fenvaro.music.base.net.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

object DisplayUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds to nearest for positive values: 3 dp at density 1.5 gives 5 px.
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
        // Reads the default display's metrics into metric.
        windowManager.defaultDisplay.getMetrics(metric)
        return metric.heightPixels
    }
}
