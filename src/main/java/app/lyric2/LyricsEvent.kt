package app.lyric2

/** Outcome of one lyric lookup of LyricManager.updateSong. */
enum class LyricsEvent {
    LYRIC_EXISTS, COPY_SUCCEED, DOWNLOAD_SUCCEED, DOWNLOAD_FAILED
}
