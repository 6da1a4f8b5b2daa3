package eu.syrelio.common

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

object DateHelper {

    /** Weekday, day and month in words, e.g. "Tue, 12 Mar". */
    @JvmStatic
    fun textifiedWeekdayDayMonth(date: LocalDate): String =
            DateTimeFormatter.ofPattern("EEE, d MMM", Locale.getDefault()).format(date)
}
