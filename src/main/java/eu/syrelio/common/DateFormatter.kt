package eu.syrelio.common

import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/** Dates of orders in the device's locale; a missing date gives an empty text. */
object DateFormatter {

    /** The date alone, e.g. "Mar 12, 2024". */
    @JvmStatic
    fun formatDate(dateTime: LocalDateTime?): String =
            dateTime?.let { DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(it) } ?: ""

    /** Date and time, for titles, e.g. "Mar 12, 2024, 2:30 PM". */
    @JvmStatic
    fun formatTitle(dateTime: LocalDateTime?): String =
            dateTime?.let { DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT).format(it) } ?: ""
}
