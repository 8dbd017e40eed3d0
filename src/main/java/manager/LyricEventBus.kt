/*
 * A process-wide singleton that passes each posted lyric source to every added listener, in the
 * order they were added.
 */
package manager

import app.lyric2.SourceType
import java.util.concurrent.CopyOnWriteArrayList

/** Tells the listeners where a lyric the user chose came from. */
class LyricEventBus private constructor() {

    /**
     * Copy-on-write, so post iterates a snapshot and a listener added during a post misses that
     * post.
     */
    private val listeners = CopyOnWriteArrayList<(SourceType) -> Unit>()

    fun addListener(listener: (SourceType) -> Unit) {
        listeners.add(listener)
    }

    fun post(source: SourceType) {
        for (listener in listeners) {
            listener(source)
        }
    }

    companion object {
        private val instance = LyricEventBus()

        @JvmStatic
        fun getInstance(): LyricEventBus = instance
    }
}
