/*
 * Returns the activity's whole window bounds from the hidden window configuration's getBounds,
 * whatever the freeform state, as a fresh Rect. When the field or method cannot be reached or
 * invoked, it delegates to RealDisplayBounds, which has its own fallback and edge adjustments.
 * Other exceptions propagate.
 */
package app.display.bounds

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Rect
import android.util.Log
import java.lang.reflect.InvocationTargetException

internal object WindowConfigBounds : BoundsProvider {
    override fun getBounds(activity: Activity): Rect {
        try {
            val config = activity.resources.configuration
            val method =
                Configuration::class.java.getDeclaredField("windowConfiguration")
            method.isAccessible = true
            val mWindowConfiguration = method[config]

            val getAppBounds =
                mWindowConfiguration.javaClass.getDeclaredMethod("getBounds")
            // The copy constructor keeps the configuration's rectangle out of the caller's hands.
            return Rect(getAppBounds.invoke(mWindowConfiguration) as Rect)
        } catch (e: Exception) {
            when (e) {
                is NoSuchFieldException,
                is NoSuchMethodException,
                is IllegalAccessException,
                is InvocationTargetException -> {
                    Log.w(BoundsProvider.TAG, e)
                    // The fallback result is not copied again, because RealDisplayBounds already
                    // returns a new Rect.
                    return RealDisplayBounds.getBounds(activity)
                }

                else -> throw e
            }
        }
    }
}
