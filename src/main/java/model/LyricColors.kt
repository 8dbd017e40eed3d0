package model

import java.io.Serializable

/** Colours (ARGB) of the lyric menus, dialogs and screens. */
data class LyricColors(val background: Int, val text: Int, val accent: Int) : Serializable {
    companion object {
        @JvmStatic
        fun default(): LyricColors = LyricColors(0xFF202124.toInt(), 0xFFFFFFFF.toInt(), 0xFF4FC3F7.toInt())
    }
}
