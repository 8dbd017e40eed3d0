package res

import kx.music.equalizer.player.pro.R

/** Default texts of the lyric views. */
object LyricStrings {
    val emptyText = R.string.lyric_empty_text
    val loadingText = R.string.lyric_loading_text
}
