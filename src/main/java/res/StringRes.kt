package res

import kx.music.equalizer.player.pro.R

/** Texts of the online music screens. */
object StringRes {
    val copied = R.string.copied
    val recent_delete_tip = R.string.recent_delete_tip
}
