/*
 * One shared cache holding parsed lyric lines by song id.
 */
package service

import android.util.LruCache
import model.LrcEntry

/** Parsed lyric lines of recent songs, by song id. */
class LyricCacheManager private constructor() {

    /**
     * No sizeOf override, so each entry counts as one and twenty songs fit. A twenty-first song
     * pushes out the least recently used one.
     */
    private val cache = LruCache<String, List<LrcEntry>>(20)

    fun get(songId: String): List<LrcEntry>? = cache.get(songId)

    fun put(songId: String, lines: List<LrcEntry>) {
        cache.put(songId, lines)
    }

    fun remove(songId: String) {
        cache.remove(songId)
    }

    companion object {
        private val instance = LyricCacheManager()

        @JvmStatic
        fun getInstance(): LyricCacheManager = instance
    }
}
