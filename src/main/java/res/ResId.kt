package res

import kx.music.equalizer.player.pro.R

/** Views of the video library's screens. */
object ResId {
    val fragment_container = R.id.fragment_container
}
