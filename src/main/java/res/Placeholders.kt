package res

import kx.music.equalizer.player.pro.R

/** Pictures the online lists show while a cover or an author's picture loads or is missing. */
object Placeholders {
    val AVATAR = R.drawable.net_avatar_placeholder
    val cover = R.drawable.net_song_cover_placeholder
}
