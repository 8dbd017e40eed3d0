package res

import kx.music.equalizer.player.pro.R

/** Default colours of the lyric views. */
object LyricColors {
    val defaultColor = R.color.lyric_default_color
    val normalColor = R.color.lyric_normal_color
    val lightColor = R.color.lyric_light_color
}
