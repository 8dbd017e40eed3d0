package app.visualizer

import com.fenvaro.visualizerlib.eq.VisualizerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import model.LrcEntry
import service.LyricCacheManager
import util.LrcUtils
import java.io.File

/**
 * The view styles of VisualizerHost's four last modes (companion), and the lyric state of the song
 * now playing, filled by LyricManager and shown by the lyric views:
 * (loading, lines). Values for any other song id than the current one are dropped.
 */
class VisualizerModes private constructor() {

    @Volatile
    private var currentSong: String = ""

    private val state = MutableStateFlow<Pair<Boolean, List<LrcEntry>?>>(Pair(false, null))

    fun setCurrentSong(songId: String) {
        currentSong = songId
        state.value = Pair(true, null)
    }

    fun setLyricFile(songId: String, file: File) {
        if (songId != currentSong) return
        val cache = LyricCacheManager.getInstance()
        val lines = cache.get(songId) ?: LrcUtils.parseLrc(file.readText()).also { cache.put(songId, it) }
        state.value = Pair(false, lines)
    }

    fun setLyricText(songId: String, text: String) {
        val lines = LrcUtils.parseLrc(text)
        LyricCacheManager.getInstance().put(songId, lines)
        if (songId == currentSong) {
            state.value = Pair(false, lines)
        }
    }

    fun setLyricFailed(songId: String) {
        if (songId == currentSong) {
            state.value = Pair(false, emptyList())
        }
    }

    /** A list given by the caller: its LrcEntry items, or its other items read as LRC text. */
    fun setLyricList(songId: String, list: List<*>) {
        if (songId == currentSong) {
            state.value = Pair(false, list.flatMap { if (it is LrcEntry) listOf(it) else LrcUtils.parseLrc(it.toString()) })
        }
    }

    fun release() {
        currentSong = ""
        state.value = Pair(false, null)
    }

    companion object {
        private val instance = VisualizerModes()

        @JvmStatic
        fun getInstance(): VisualizerModes = instance

        @JvmStatic
        fun applyFirstStyle(view: VisualizerView) = view.setType(0)

        @JvmStatic
        fun applySecondStyle(view: VisualizerView) = view.setType(1)

        @JvmStatic
        fun applyThirdStyle(view: VisualizerView) = view.setType(2)

        @JvmStatic
        fun applyFourthStyle(view: VisualizerView) = view.setType(3)

        /** Lines of the current song, null while there are none. */
        fun currentLyrics(): List<LrcEntry>? = instance.state.value.second

        /** Calls onChange with (loading, lines) now and after every change, while scope lives. */
        fun observe(scope: CoroutineScope, onChange: (Pair<Boolean, List<LrcEntry>?>) -> Unit): Job =
            scope.launch { instance.state.collect { onChange(it) } }
    }
}
