/*
 * Keeps a full song list and a filtered view of it as LiveData. searchSongs fills the full list
 * either from songs on the device or from two remote searches merged into one list, depending on
 * mode. filterSongs and resetFilter build the filtered list from whatever the full list currently
 * holds, so they only see results that have already been posted. setMode must be called before
 * searchSongs for the new source to apply.
 */
package melnelio

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenvaro.music.base.netease.lyric.script.LyricRepository
import com.fenvaro.music.base.netease.lyric.script.LyricSearcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.lyric2.LocalSongLoader
import model.SongEntry
import app.script.ScriptResult

/**
 * 歌词搜索 ViewModel。
 *
 * 持有歌曲搜索结果与筛选结果。
 */
class MelneLioViewModel : ViewModel() {

    private val allSongs = MutableLiveData<List<SongEntry>>()
    private val filteredSongs = MutableLiveData<List<SongEntry>>()
    /**
     * Mode 0 selects device songs; any other value selects the remote search.
     */
    private var mode: Int = 0

    val all: MutableLiveData<List<SongEntry>> get() = allSongs
    val filtered: MutableLiveData<List<SongEntry>> get() = filteredSongs
    val selectMode: Int get() = mode

    /**
     * mode 为 0 时加载本地歌曲，否则按 musicName/artistName 远程搜索。
     */
    fun searchSongs(context: Context, musicName: String, artistName: String) {
        if (mode == 0) {
            // 加载本地歌曲
            viewModelScope.launch(Dispatchers.IO) {
                val entries = LocalSongLoader.loadSongs(context)
                // postValue is used because this runs on the IO dispatcher.
                allSongs.postValue(entries)
            }
        } else {
            LyricSearcher.searchSongs(context, musicName, artistName, object : LyricSearcher.SongsCallback {
                override fun onResult(results: List<ScriptResult>) {
                    // LyricSearcher results go first and LyricRepository results are appended
                    // after them, marked with source 1. The list is posted once, so observers see
                    // only the combined result. For example, 3 + 2 results give 5 entries, with
                    // the last 2 marked source 1.
                    val entries = ArrayList<SongEntry>()
                    val list = results
                    for (r in list) {
                        val entry = SongEntry(r.netEaseSongName, "")
                        entry.setSongId(r.netEaseSongId)
                        entry.setArtist(r.netEaseArtistName)
                        entries.add(entry)
                    }
                    // 再通过 LyricRepository 补充搜索结果
                    viewModelScope.launch(Dispatchers.IO) {
                        val lyricRepoList = LyricRepository.searchSongs(musicName, artistName)
                        for (r in lyricRepoList) {
                            val entry = SongEntry(r.netEaseSongName, "")
                            entry.setSongId(r.netEaseSongId)
                            entry.setArtist(r.netEaseArtistName)
                            entry.setSource(1)
                            entries.add(entry)
                        }
                        allSongs.postValue(entries)
                    }
                }
            })
        }
    }

    fun filterSongs(searchText: String) {
        try {
            val list = allSongs.value
            if (list != null) {
                // Matching is a case-sensitive substring test on title or artist. An empty
                // searchText matches every song.
                val filtered = list.filter { song ->
                    song.getTitle().contains(searchText) || song.getArtist().contains(searchText)
                }.toMutableList()
                // setValue requires the main thread, so this method must be called from it.
                this.filteredSongs.value = filtered
            } else {
                this.filteredSongs.value = ArrayList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while filtering leaves an empty filtered list.
            this.filteredSongs.value = ArrayList()
        }
    }

    fun resetFilter() {
        val list = allSongs.value
        // If nothing has been loaded yet, the filtered list becomes empty.
        filteredSongs.value = list ?: ArrayList()
    }

    fun setMode(m: Int) {
        // The new mode takes effect only on the next searchSongs call.
        mode = m
    }

    companion object
}
