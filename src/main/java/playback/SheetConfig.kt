package playback

import kx.music.equalizer.player.pro.R

/** Background of the option sheet of the online home. */
object SheetConfig {
    val MAIN = R.drawable.sheet_background_main
}
