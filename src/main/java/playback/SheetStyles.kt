package playback

import kx.music.equalizer.player.pro.R

/** Backgrounds of the bottom option sheets. */
object SheetStyles {
    val DEFAULT = R.drawable.sheet_background
}
