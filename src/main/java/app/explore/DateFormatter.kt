package app.explore

import java.text.DateFormat
import java.util.Date

/** Dates as the online screens show them. */
object DateFormatter {
    fun format(time: Long): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(time))
}
