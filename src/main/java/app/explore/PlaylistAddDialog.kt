package app.explore

import com.fenvaro.music.base.net.entity.MusicItem

/**
 * The song lists of the sections loaded in this run, by "<language>_<section>".
 */
object PlaylistAddDialog {
    private val lists = HashMap<String, List<MusicItem.Detail>>()

    @Synchronized
    fun getSongs(key: String): List<MusicItem.Detail>? = lists[key]

    @Synchronized
    fun saveSongs(key: String, songs: List<MusicItem.Detail>) {
        lists[key] = songs
    }
}
