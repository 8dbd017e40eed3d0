package app.charts

import com.fenvaro.music.base.net.entity.MusicItem
import model.Song

/** A row of the search results: a heading, a local song, an online song, or the loading row. */
sealed class ListItem {
    data class Header(val text: String) : ListItem()
    data class Local(val song: Song) : ListItem()
    data class Net(val detail: MusicItem.Detail) : ListItem()
    object Loading : ListItem()
}
