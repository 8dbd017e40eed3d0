/*
 * Computes an activity's window rectangle in screen pixels by reading the platform's hidden window
 * configuration through reflection, then widening it toward the real display size. The
 * freeform-window check picks between the whole window bounds and the app bounds, and any
 * reflection failure hands the empty rectangle to CutoutUtils to fill instead. After that, outside
 * freeform mode, the navigation bar height and the display cutout insets are added back on
 * whichever edge matches, so the result can reach into areas the system reserves.
 */
package app.display.bounds

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.util.Log
import java.lang.reflect.InvocationTargetException

/**
 * Stateless singleton; each call builds and returns a new Rect, so callers may change the result
 * freely.
 */
internal object RealDisplayBounds : BoundsProvider {
    override fun getBounds(activity: Activity): Rect {
        val bounds = Rect()

        // Read the bounds from the hidden Configuration.windowConfiguration field.
        val config = activity.resources.configuration
        try {
            val method =
                Configuration::class.java.getDeclaredField("windowConfiguration")
            // The field is not public; without this the read below throws IllegalAccessException,
            // which sends control to the fallback.
            method.isAccessible = true
            val mWindowConfiguration = method[config]
            if (DeviceState.isFreeformWindow(activity)) {
                val getBounds =
                    mWindowConfiguration.javaClass.getDeclaredMethod("getBounds")
                // invoke returns an untyped object that is cast to Rect; set copies its
                // coordinates, so the edits below never touch the configuration's own rectangle.
                bounds.set(getBounds.invoke(mWindowConfiguration) as Rect)
            } else {
                val getAppBounds =
                    mWindowConfiguration.javaClass.getDeclaredMethod("getAppBounds")
                bounds.set(getAppBounds.invoke(mWindowConfiguration) as Rect)
            }
        } catch (e: Exception) {
            // Only the four reflection exceptions lead to the fallback; anything else, such as a
            // ClassCastException from the casts above, is rethrown to the caller.
            when (e) {
                is NoSuchFieldException,
                is NoSuchMethodException,
                is IllegalAccessException,
                is InvocationTargetException -> {
                    // Reflection failed; compute the bounds from the display instead.
                    Log.w(BoundsProvider.TAG, e)
                    CutoutUtils.fillBoundsFallback(activity, bounds)
                }
                else -> throw e
            }
        }

        // Add the navigation bar back when it sits at an edge of the real screen size.
        val display = activity.windowManager.defaultDisplay
        val screenResolution = Point()
        // The real size includes system bars and cutouts, so it is the reference every edge
        // comparison below measures against.
        display.getRealSize(screenResolution)
        if (!DeviceState.isFreeformWindow(activity)) {
            val navHeight = CutoutUtils.getNavigationBarHeight(activity)
            // Only the first matching edge is widened. Example: screen 1080x2400, bounds bottom
            // 2268, bar height 132; 2268 + 132 = 2400, so bottom becomes 2400. A left edge equal
            // to the bar height means the bar sits on the left, and left is reset to 0.
            if (bounds.bottom + navHeight == screenResolution.y) {
                bounds.bottom += navHeight
            } else if (bounds.right + navHeight == screenResolution.x) {
                bounds.right += navHeight
            } else if (bounds.left == navHeight) {
                bounds.left = 0
            }
        }

        // Add the display cutout insets back when the bounds are smaller than the real screen size.
        if (bounds.width() < screenResolution.x || bounds.height() < screenResolution.y) {
            if (!DeviceState.isFreeformWindow(activity)) {
                val displayCutout = CutoutUtils.getDisplayCutout(display)
                // A null cutout leaves the bounds as they are.
                displayCutout?.let {
                    // Each edge is checked on its own, so several may be widened. Left and top are
                    // compared as absolute values (top 80 with a top inset of 80 becomes 0), and
                    // right and bottom as their gap to the screen edge.
                    if (bounds.left == CutoutInsets.getLeftInset(it)) {
                        bounds.left = 0
                    }
                    if (screenResolution.x - bounds.right == CutoutInsets.getRightInset(it)) {
                        bounds.right += CutoutInsets.getRightInset(it)
                    }
                    if (bounds.top == CutoutInsets.getTopInset(it)) {
                        bounds.top = 0
                    }
                    if (screenResolution.y - bounds.bottom == CutoutInsets.getBottomInset(it)) {
                        bounds.bottom += CutoutInsets.getBottomInset(it)
                    }
                }
            }
        }
        return bounds
    }
}
