package model

/** One lyric line: its text and, for timed lines, its start and end in ms (end 0 = not given). */
class LrcEntry(private val start: Long, private val end: Long, private val line: String, private val timed: Boolean = true) {
    fun startTime(): Long = start
    fun endTime(): Long = end
    fun hasTime(): Boolean = timed
    fun text(): String = line
}
