package playback

import kx.music.equalizer.player.pro.R

/** Labels of the song options. */
object SortResources {
    val SORT_LABELS = R.array.song_options
}
