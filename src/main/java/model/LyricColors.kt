package model

import android.content.Context
import java.io.Serializable

/** Colours (ARGB) of the lyric menus, dialogs and screens. */
data class LyricColors(val background: Int, val text: Int, val accent: Int) : Serializable {
    companion object {
        @JvmStatic
        fun default(): LyricColors = LyricColors(0xFF202124.toInt(), 0xFFFFFFFF.toInt(), 0xFF4FC3F7.toInt())

        /** From the theme's colour resources; the menus and dialogs use the background, text and accent. */
        @JvmStatic
        fun of(context: Context, background: Int, backgroundDark: Int, text: Int, textSecondary: Int, divider: Int, accent: Int): LyricColors =
            LyricColors(context.getColor(background), context.getColor(text), context.getColor(accent))
    }
}
