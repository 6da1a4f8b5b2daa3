/*
 * Shows a date field and a time field with three quick buttons, and reports the date-time the user
 * settles on. setup stores the title, minute interval and earliest date-time, wires the quick
 * buttons and binds the starting value. bindDateTime writes both fields and reinstalls their click
 * listeners. Each choice, whether from a button or from the date and time dialogs, passes through
 * applyDateTime, which rebinds the fields and then calls listener. setColors tints the buttons and
 * inputs and keeps the colors for the dialogs.
 */
package eu.syrelio.features.maps.order.mandatory

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import eu.syrelio.common.DateFormatter
import eu.syrelio.theme.ColorApplier
import eu.syrelio.theme.ProductColors
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

class TimePickerView(context: Context, set: AttributeSet? = null) :
    LinearLayout(context, set, R.attr.timePickerViewStyle) {

    var listener: ((LocalDateTime) -> Unit)? = null
    private var title = ""
    /**
     * Defaults to the moment of construction until setup replaces it; it bounds the time dialog
     * and adjusts dates picked in the date dialog.
     */
    private var earliestDateTime: LocalDateTime = LocalDateTime.now()
    private var minuteInterval = 1
    private var colors: ProductColors = ProductColors.createDefault()

    init {
        inflate(context, R.layout.view_time_picker, this)
    }

    private fun applyDateTime(date: LocalDateTime) {
        bindDateTime(date)
        listener?.invoke(date)
    }

    /**
     * Combines the picked time with currentDateTime's date before applying it. The host context
     * must be a FragmentActivity, or the cast throws.
     */
    private fun showTimePicker(currentDateTime: LocalDateTime, action: () -> Unit = {}) {
        val earliestDate = earliestDateTime.toLocalDate()
        val earliestTime = earliestDateTime.toLocalTime()
        val currentTime = currentDateTime.toLocalTime()
        // A lower bound is passed only on the earliest day: with earliest 14:30, that day limits
        // the dialog from 14:30, and any other day gets null.
        timePicker(
            currentTime,
            colors,
            title,
            fromTime = if (currentDateTime.toLocalDate() == earliestDate) earliestTime else null,
            minuteInterval = minuteInterval,
            deleteAction = { action() }
        ) { time ->
            val newDate = time.atDate(currentDateTime.toLocalDate())
            applyDateTime(newDate)
        }.showPicker(
            (context as FragmentActivity).supportFragmentManager,
            "timePicker"
        )
    }

    /**
     * The listeners capture dateTime, so they are reinstalled on every bind to keep both dialogs
     * opening at the shown value.
     */
    private fun bindDateTime(dateTime: LocalDateTime) {
        findViewById<TextInputEditText>(R.id.date).setText(
            DateFormatter.formatDate(dateTime)
        )
        findViewById<TextInputEditText>(R.id.time).setText(
            DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
                .format(dateTime)
        )
        val earliestDate = earliestDateTime.toLocalDate()
        val earliestTime = earliestDateTime.toLocalTime()
        findViewById<TextInputEditText>(R.id.date).setOnClickListener {
            // Picking a date chains into the time dialog; if that dialog's delete action runs, the
            // picked date with its kept time is still applied. With earliest 14:30 today and 09:00
            // tomorrow shown, picking today yields 14:30.
            datePicker(dateTime.toLocalDate(), colors, title) { date ->
                val currentTime = dateTime.toLocalTime()
                // On the earliest day the kept time must not lie before the earliest time
                val newDate =
                    date.atTime(if (earliestDate == date && currentTime.isBefore(earliestTime)) earliestTime else currentTime)
                showTimePicker(newDate) {
                    applyDateTime(newDate)
                }
            }.showPicker(
                (context as FragmentActivity).supportFragmentManager,
                "datePicker"
            )
        }
        findViewById<TextInputEditText>(R.id.time).setOnClickListener {
            showTimePicker(dateTime)
        }
    }

    fun setup(title: String, minuteInterval: Int, currentDateTime: LocalDateTime, earliestDateTime: LocalDateTime) {
        findViewById<Button>(R.id.action_now).setOnClickListener {
            applyDateTime(earliestDateTime)
        }
        // The quick buttons count from the earliestDateTime given here, not from the shown value:
        // earliest 10:00 gives 10:30 and 11:00.
        findViewById<Button>(R.id.action_in_30_minutes).setOnClickListener {
            val later30Mins = earliestDateTime.plusMinutes(30L)
            applyDateTime(later30Mins)
        }
        findViewById<Button>(R.id.action_in_an_hour).setOnClickListener {
            val laterAnHour = earliestDateTime.plusHours(1L)
            applyDateTime(laterAnHour)
        }
        // Stored before bindDateTime, which reads earliestDateTime at bind time; reversing the
        // order would bind against the previous earliest value.
        this.title = title
        this.earliestDateTime = earliestDateTime
        this.minuteInterval = minuteInterval
        bindDateTime(currentDateTime)
    }

    fun setColors(colors: ProductColors) {
        this.colors = colors
        listOf<Button>(
            findViewById(R.id.action_now),
            findViewById(R.id.action_in_30_minutes),
            findViewById(R.id.action_in_an_hour)
        ).forEach { ColorApplier.tintButton(it, colors.buttonColor()) }
        ColorApplier.tintInputLayout(findViewById<TextInputLayout>(R.id.date_input), colors)
        ColorApplier.tintInputLayout(findViewById<TextInputLayout>(R.id.time_input), colors)
    }
}
