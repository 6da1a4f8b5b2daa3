package eu.syrelio.features.maps.order.datetime

import android.content.Context
import androidx.fragment.app.FragmentActivity
import eu.syrelio.api.model.order.OptionDate
import eu.syrelio.api.model.order.OptionValueLocalDateTime
import eu.syrelio.features.maps.order.mandatory.datePicker
import eu.syrelio.features.maps.order.mandatory.earliestDateTime
import eu.syrelio.features.maps.order.mandatory.timePicker
import eu.syrelio.theme.ProductColors

/**
 * Asks for the date and then the time of a date option, both not before the earliest time the
 * option allows, starting at the [current] value; [onPick] gets the new value. [context] must be a
 * FragmentActivity.
 */
fun showDateTimePicker(context: Context, colors: ProductColors, option: OptionDate, current: OptionValueLocalDateTime?,
                       onPick: (OptionValueLocalDateTime) -> Unit) {
    val fm = (context as FragmentActivity).supportFragmentManager
    val earliest = earliestDateTime(option)
    val start = current?.value?.takeIf { it.isAfter(earliest) } ?: earliest
    datePicker(start.toLocalDate(), colors, option.title, fromDate = earliest.toLocalDate()) { date ->
        val onEarliestDay = date == earliest.toLocalDate()
        val time = if (onEarliestDay && start.toLocalTime().isBefore(earliest.toLocalTime())) earliest.toLocalTime() else start.toLocalTime()
        timePicker(time, colors, option.title, fromTime = earliest.toLocalTime().takeIf { onEarliestDay }, minuteInterval = option.stepSizeMinutes) {
            onPick(OptionValueLocalDateTime(option.id, option.type, it.atDate(date)))
        }.showPicker(fm, "timePicker")
    }.showPicker(fm, "datePicker")
}
