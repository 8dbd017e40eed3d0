package playback

import kx.music.equalizer.player.pro.R

/** Icons of the song options, in the order of the song_options labels. */
object MenuIcons {
    val FIRST = R.drawable.ic_play_next
    val SECOND = R.drawable.ic_add_to_queue
    val THIRD = R.drawable.ic_add_to_playlist
    val FOURTH = R.drawable.ic_share
    val FIFTH = R.drawable.ic_song_info
}
