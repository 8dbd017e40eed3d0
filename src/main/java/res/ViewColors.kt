/*
 * Holds the lyric outline colour id from the app's generated R class.
 */
package res

import kx.music.equalizer.player.pro.R

object ViewColors {
    val music_outline_color = R.color.music_outline_color
}
