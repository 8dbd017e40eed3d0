package model

/** A song whose music info changed: its id and new title. */
data class LyricData(val songId: Long, val title: String)
