package model

import kx.music.equalizer.player.pro.R

/** One row of the lyric "more" menu: its title (string id) and what a tap does. */
class LyricMoreItem(val titleRes: Int, val onClick: () -> Unit) {
    companion object {
        fun createOpenWithSongItem(onOpenAllLyricsWithSong: () -> Unit) =
            LyricMoreItem(R.string.lyric_more_search_song, onOpenAllLyricsWithSong)

        fun createOpenAllItem(onOpenAllLyricsWithSong: () -> Unit) =
            LyricMoreItem(R.string.lyric_more_search_all, onOpenAllLyricsWithSong)

        fun createEditItem(onOpenLyricEditor: () -> Unit) =
            LyricMoreItem(R.string.lyric_more_edit, onOpenLyricEditor)

        fun createCloseItem(onOpenLyricDialog: () -> Unit) =
            LyricMoreItem(R.string.lyric_more_reset, onOpenLyricDialog)
    }
}
