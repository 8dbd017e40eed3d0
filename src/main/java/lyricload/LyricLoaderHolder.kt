package lyricload

import app.visualizer.VisualizerModes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** How the lyric of the song now playing stands. */
enum class LyricLoadState { Loading, Successful, Failed }

/** The lyric state of the song now playing, read from the lyric store as a load state. */
object LyricLoaderHolder {
    @JvmField
    val loader = Loader()

    class Loader {
        /** Calls onChange with the state now and after every change, while scope lives. */
        fun observe(scope: CoroutineScope, onChange: (LyricLoadState) -> Unit): Job =
            VisualizerModes.observe(scope) { (loading, lines) ->
                onChange(
                    when {
                        loading -> LyricLoadState.Loading
                        !lines.isNullOrEmpty() -> LyricLoadState.Successful
                        else -> LyricLoadState.Failed
                    }
                )
            }
    }
}
