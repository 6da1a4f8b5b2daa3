package eu.syrelio.features.maps.order.mandatory

import android.app.Dialog
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import eu.syrelio.R
import eu.syrelio.api.model.order.OptionDate
import eu.syrelio.theme.ColorApplier
import eu.syrelio.theme.ProductColors
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.temporal.ChronoUnit

/** The earliest pick-up time an option allows: its minimum lead time from now, up to its minute step. */
fun earliestDateTime(option: OptionDate): LocalDateTime =
        roundUp(LocalDateTime.now().plusMinutes(option.earliestDateAfterMinutes.toLong()).truncatedTo(ChronoUnit.MINUTES), option.stepSizeMinutes)

private fun roundUp(time: LocalDateTime, step: Int) = time.plusMinutes(minutesToStep(time.minute, step))

private fun minutesToStep(minute: Int, step: Int) = if (step > 1 && minute % step != 0) (step - minute % step).toLong() else 0L

/**
 * A time dialog in the product colours. The picked time is moved up to the next [minuteInterval]
 * and not earlier than [fromTime]; [deleteAction] adds a button that closes it without a time.
 */
fun timePicker(time: LocalTime, colors: ProductColors, title: String, fromTime: LocalTime? = null, minuteInterval: Int = 1,
               deleteAction: (() -> Unit)? = null, onPick: (LocalTime) -> Unit) = PickerDialog().apply {
    build = { context ->
        val picker = TimePicker(context).apply {
            setIs24HourView(DateFormat.is24HourFormat(context))
            hour = time.hour
            minute = time.minute
        }
        AlertDialog.Builder(context).setTitle(title).setView(picker)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val chosen = LocalTime.of(picker.hour, picker.minute)
                    // Rounded up to the step, unless that would pass midnight.
                    val picked = chosen.plusMinutes(minutesToStep(picker.minute, minuteInterval)).takeIf { !it.isBefore(chosen) } ?: chosen
                    onPick(if (fromTime != null && picked.isBefore(fromTime)) fromTime else picked)
                }
                .setNegativeButton(android.R.string.cancel, null)
                .apply { if (deleteAction != null) setNeutralButton(R.string.picker_delete) { _, _ -> deleteAction() } }
                .create()
    }
    this.colors = colors
}

/** A date dialog in the product colours; dates before [fromDate] can't be picked. */
fun datePicker(date: LocalDate, colors: ProductColors, title: String, fromDate: LocalDate? = null, onPick: (LocalDate) -> Unit) = PickerDialog().apply {
    build = { context ->
        val picker = DatePicker(context).apply {
            init(date.year, date.monthValue - 1, date.dayOfMonth, null)
            if (fromDate != null) minDate = fromDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        }
        AlertDialog.Builder(context).setTitle(title).setView(picker)
                .setPositiveButton(android.R.string.ok) { _, _ -> onPick(LocalDate.of(picker.year, picker.month + 1, picker.dayOfMonth)) }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
    }
    this.colors = colors
}

/** Holds one picker dialog; after the activity is re-created (callbacks gone) it closes itself. */
class PickerDialog : DialogFragment() {

    internal var build: ((android.content.Context) -> AlertDialog)? = null
    internal var colors = ProductColors.defaultColors()

    fun showPicker(fm: FragmentManager, tag: String) = show(fm, tag)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = build?.invoke(requireContext()) ?: return super.onCreateDialog(savedInstanceState).also { dismissAllowingStateLoss() }
        dialog.setOnShowListener {
            listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL)
                    .forEach { dialog.getButton(it)?.let { button -> ColorApplier.tintButton(button, colors.primary) } }
        }
        return dialog
    }
}
