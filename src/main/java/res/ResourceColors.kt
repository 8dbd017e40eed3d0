package res

import kx.music.equalizer.player.pro.R

/** Colours of the online music screens. */
object ResourceColors {
    // the online lists' rows: matched search text and the playing song, titles, rank numbers
    val highlight = R.color.chart_highlight
    val titleText = R.color.online_text
    val subtitleText = R.color.online_text_secondary
    val topIndex = R.color.chart_top_index
    val normalIndex = R.color.online_text_secondary

    val systemBarColor = R.color.online_system_bar
    val DEFAULT_BACKGROUND = R.color.net_header
    val NAVIGATION_BAR = R.color.online_system_bar
}
