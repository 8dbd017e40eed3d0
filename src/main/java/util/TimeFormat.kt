package util

/** Play times as the player shows them: m:ss, or h:mm:ss for videos of an hour or more. */
object TimeFormat {
    enum class Unit { MINUTES, HOURS }

    /** The unit that fits a video of this length (ms). */
    fun getUnit(duration: Long): Unit = if (duration >= 3_600_000) Unit.HOURS else Unit.MINUTES

    fun format(time: Long, unit: Unit): String {
        val seconds = time / 1000
        return if (unit == Unit.HOURS) {
            String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        } else {
            String.format("%d:%02d", seconds / 60, seconds % 60)
        }
    }
}
