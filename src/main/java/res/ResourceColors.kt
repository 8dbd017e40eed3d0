package res

import kx.music.equalizer.player.pro.R

/** Colours of the online music screens. */
object ResourceColors {
    val systemBarColor = R.color.online_system_bar
}
