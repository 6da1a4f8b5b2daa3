/*
 * Lets the user pick a station schedule slot from two wheels: a date wheel covering 30 days from
 * today, and a time wheel filled from the backend's station schedules. Setting currentDate, or
 * changing start or destination once a date exists, runs loadTimes. loadTimes fetches the slots,
 * keeps those within the offered days and fills the time wheel. Every outcome reaches listener,
 * with null when nothing can be chosen. apiService and productId must be set before the first
 * load, and no load happens until a date is set through currentDate or initCurrentDate.
 */
package eu.syrelio.features.maps.order.mandatory

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.AddressType
import eu.syrelio.api.model.order.StationScheduleDateTime
import eu.syrelio.common.DateHelper
import eu.syrelio.common.extensions.disposableDelegate
import eu.syrelio.theme.ProductColors
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.view_schedule_picker.view.*
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import timber.log.Timber

class SchedulePickerView constructor(context: Context, attributeSet: AttributeSet?)
    : LinearLayout(context, attributeSet, R.attr.schedulePickerViewStyle)
{
        /**
         * Must be assigned before any load runs, or the lateinit access throws.
         */
        lateinit var apiService: TaxiBackendApi

        /**
         * Must be non-empty when a load reaches the request, otherwise require throws
         * IllegalArgumentException.
         */
        var productId = ""
        var addressType : AddressType = AddressType.START
        /**
         * Reloads only on an actual change, and reloadTimes ignores it while no date has been
         * chosen yet.
         */
        var start = Address.empty()
            set(value) {
                if (field != value) {
                    field = value
                    reloadTimes()
                }
            }

        /**
         * loadTimes checks only start, so an empty destination still sends a request.
         */
        var destination = Address.empty()
            set(value) {
                if (field != value) {
                    field = value
                    reloadTimes()
                }
            }

        /**
         * Receives the slot after each load and time selection, or null on an empty result, a
         * failed load, or a clearValue callback from either wheel.
         */
        var listener: ((value: StationScheduleDateTime?) -> Unit)? = null
        private var loadTimeDisposable: Disposable by disposableDelegate()

        /**
         * Kept across reloads so that the new results can be matched to it by id.
         */
        var selectedSchedule: StationScheduleDateTime? = null
        /**
         * MIN marks "no date chosen yet", which reloadTimes and initCurrentDate test for. Each
         * change moves the date wheel and loads that day's times.
         */
        var currentDate: LocalDate = LocalDate.MIN
            set(value) {
                if (field != value) {
                    field = value
                    datePicker.select(field)
                    loadTimes(currentDate)
                }
            }
        private val datePicker: PickerWrapper<LocalDate>
        private val timePicker: PickerWrapper<StationScheduleDateTime>

        private val maxDate: LocalDate

        init {
                val colors = ProductColors.defaultColors
                val now = LocalDateTime.now()

                inflate(context, R.layout.view_schedule_picker, this)

                val today = LocalDate.now()

                val tomorrow = today.plusDays(1)
                val dayAfterTomorrow = tomorrow.plusDays(1)

                // 16dp in pixels, used as horizontal padding on the TextView children of both
                // wheels.
                val px = (16 * resources.displayMetrics.density).toInt()
                val datePickerView = date_picker
                val timePickerView = time_picker
                (datePickerView.children + timePickerView.children).filter { it is TextView }.forEach {
                        it.setPadding(px, it.paddingTop, px, it.paddingBottom)
                }

                // today, tomorrow and dayAfterTomorrow are captured at construction, so the
                // relative labels refer to the day the view was created.
                datePicker = PickerWrapper(date_picker,
                        ::clearValue,
                        {
                                when (it) {
                                        today -> context.getString(R.string.date_today)
                                        tomorrow -> context.getString(R.string.date_tomorrow)
                                        dayAfterTomorrow -> context.getString(R.string.date_tomorrow2)
                                        else -> DateHelper.textifiedWeekdayDayMonth(it)
                                }
                        }
                )
                datePicker.picker.wrapSelectorWheel = false

                val timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
                timePicker = PickerWrapper(time_picker,
                        ::clearValue,
                        {
                                val timeText = it.date.format(timeFormatter)
                                if (it.additionalInfo.isEmpty()) {
                                        timeText
                                } else {
                                        "$timeText ${it.additionalInfo}"
                                }
                        })
                timePicker.picker.wrapSelectorWheel = false

                // Goes through the currentDate setter, which reloads the time wheel for the picked
                // day.
                datePicker.setOnSelected {
                        currentDate = it
                }

                timePicker.setOnSelected {
                        selectedSchedule = it
                        listener?.invoke(selectedSchedule)
                        // The loaded list is not limited to the requested day. Picking a slot from
                        // another day moves the date wheel there, and that triggers a further
                        // load.
                        val selectedDate = it.date.toLocalDate()
                        if (selectedDate != currentDate) {
                                currentDate = selectedDate
                        }
                }

                var dates = generateSequence(LocalDate.now()) { it.plusDays(1) }.take(30).toList()

                datePicker.setItems(dates)

                // Exclusive bound one day past the last offered date. Slots strictly before it
                // survive, so the 30th day is still included.
                maxDate = dates.last().plusDays(1)
        }

        private fun clearValue() {
                listener?.invoke(null)
        }

        private fun loadTimes(date: LocalDate) {
                // Nothing is requested until a start address is set.
                if (start == Address.empty()) {
                        return
                }
                require(!productId.isEmpty())
                // Shows progress and hides the time wheel while the request runs, then handles the
                // results on the main thread.
                loadTimeDisposable = apiService.getStationSchedules(productId, addressType, start, destination, date).doOnSubscribe {
                        progress_times.visibility = View.VISIBLE
                        time_picker.visibility = View.INVISIBLE
                }.observeOn(AndroidSchedulers.mainThread()).map {
                        it.filter { it.date.toLocalDate().isBefore(maxDate) }
                }.subscribe({
                        val isEmpty = it.isEmpty()
                        times_empty.visibility = if (isEmpty) View.VISIBLE else View.GONE
                        time_picker.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
                        progress_times.visibility = View.GONE

                        if (isEmpty) {
                                listener?.invoke(null)
                                return@subscribe
                        }

                        // Gives -1 when the previous selection is absent, which leaves pickerIdx
                        // at 0.
                        val selectedIdx = it.indexOfFirst { it.id == selectedSchedule?.id }
                        var pickerIdx = 0

                        // An index of 0 already maps to pickerIdx 0, so only later indices need
                        // the search.
                        if (selectedIdx > 0) {
                                // Search backwards from the selected slot for the first slot on the requested date
                                val previousDayIdx = it.take(selectedIdx + 1).reversed().indexOfFirst { it.date.toLocalDate() == date }
                                if (previousDayIdx >= 0) {
                                        // Example: slots [d1 08:00, d2 09:00, d2 10:00] with the
                                        // selection at index 2. For date d2 the reversed prefix
                                        // matches at 0, so pickerIdx is 2. For date d1 it matches
                                        // at 2, so pickerIdx is 0.
                                        pickerIdx = selectedIdx - previousDayIdx
                                }
                        }

                        timePicker.setItems(it)
                        timePicker.picker.value = pickerIdx
                        // Reports whichever slot the wheel now shows.
                        listener?.invoke(timePicker.selected)

                },
                        {
                                // The time wheel stays invisible from doOnSubscribe, and only the
                                // empty notice is shown.
                                Timber.e(it)
                                progress_times.visibility = View.GONE
                                times_empty.visibility = View.VISIBLE
                                listener?.invoke(null)
                        }
                )
        }

        private fun reloadTimes() {
                if (currentDate == LocalDate.MIN) return
                loadTimes(currentDate)
        }

        /**
         * With null, a date that was already chosen is kept. Today is used only if no date has
         * been set yet.
         */
        fun initCurrentDate(date: LocalDate?) {
                if (date != null) {
                        currentDate = date
                } else if (currentDate == LocalDate.MIN) {
                        currentDate = LocalDate.now()
                }
        }

        fun applyColors(colors: ProductColors) {
        }
}
