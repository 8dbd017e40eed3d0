package playback

import android.content.res.Resources

/** The kind of screen the app runs on. */
object ScreenUtils {
    /** A tablet is a screen whose shorter side is 600 dp or more. */
    fun isTablet(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600
}
