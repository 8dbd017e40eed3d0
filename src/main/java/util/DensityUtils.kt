/*
 * Converts dp and sp to pixels through TypedValue.applyDimension with the screen's display
 * metrics.
 */
package util

import android.content.Context
import android.util.TypedValue

object DensityUtils {
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /**
     * sp also scales with the user's font size setting, so it can exceed dp2px for the same value.
     */
    @JvmStatic
    fun sp2px(context: Context, sp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)

    /** Dp in whole pixels, as view paddings take them. */
    @JvmStatic
    fun toPx(context: Context, dp: Float): Int = dp2px(context, dp).toInt()
}
