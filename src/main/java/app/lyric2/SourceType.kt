package app.lyric2

/** Where a lyric the user picked or edited came from; sent to the LyricEventBus listeners. */
enum class SourceType {
    Online, Local, SearchOnWeb, Import, Edit
}
