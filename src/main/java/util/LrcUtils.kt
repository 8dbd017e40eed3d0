package util

import model.LrcEntry

object LrcUtils {

    private val TIME_TAG = Regex("""\[(\d+):(\d{1,2})(?:[.:](\d{1,3}))?]""")

    /**
     * Parses LRC text: "[mm:ss.xx]text" lines (several tags on one line give several entries),
     * sorted by time. Tag lines such as "[ar:...]" are skipped. Text without any time tag gives
     * untimed entries, one per non-empty line.
     */
    @JvmStatic
    fun parseLrc(lrc: String): List<LrcEntry> {
        val timed = ArrayList<LrcEntry>()
        val plain = ArrayList<LrcEntry>()
        for (raw in lrc.lines()) {
            val line = raw.trim()
            val tags = TIME_TAG.findAll(line).toList()
            if (tags.isEmpty()) {
                if (line.isNotEmpty() && !line.startsWith("[")) {
                    plain.add(LrcEntry(0, 0, line, false))
                }
                continue
            }
            val text = line.substring(tags.last().range.last + 1).trim()
            for (tag in tags) {
                val (min, sec, frac) = tag.destructured
                val ms = frac.padEnd(3, '0').toLong()
                timed.add(LrcEntry(min.toLong() * 60_000 + sec.toLong() * 1000 + ms, 0, text))
            }
        }
        return if (timed.isEmpty()) plain else timed.sortedBy { it.startTime() }
    }

    /** Index of the last line that starts at or before [time]; 0 when none does. */
    @JvmStatic
    fun findLine(lines: List<LrcEntry>, time: Long): Int {
        var index = 0
        for (i in lines.indices) {
            if (lines[i].hasTime() && lines[i].startTime() <= time) {
                index = i
            } else if (lines[i].hasTime()) {
                break
            }
        }
        return index
    }
}
