/*
 * Binds a station-schedule option to a schedule picker and writes the picker's choice back to the
 * shared view model. bindOption gives the picker the backend API, the current product's id and the
 * option's address type. It also subscribes to the view model's trip stream so the picker follows
 * the start and destination, then seeds the picker with the stored date. apiService must be
 * assigned before bindOption runs, and onDestroyView ends the trip subscription.
 */
package eu.syrelio.features.maps.order.mandatory

import android.os.Bundle

import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.OptionStationSchedule
import eu.syrelio.api.model.order.OptionValue
import eu.syrelio.api.model.order.OptionValueEmpty
import eu.syrelio.api.model.order.OptionValueSchedule
import eu.syrelio.api.model.order.ProductOption
import eu.syrelio.api.model.order.StationScheduleDateTime
import eu.syrelio.common.extensions.Delegates
import eu.syrelio.theme.ProductColors

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.map_item_mandatory_option_schedule.*

class MandatoryScheduleOptionFragment : MandatoryOptionFragment() {

    companion object {
        fun newInstance(id: String): MandatoryScheduleOptionFragment {
            return MandatoryScheduleOptionFragment().apply {
                arguments = Bundle().apply {
                    putString("id", id)
                }
            }
        }
    }

    // Set in bindOption and read by applyChanges when it builds an empty value, so the picker must
    // not report a change before bindOption has assigned it.
    lateinit var type: String
    private var tripDisposable: Disposable by Delegates.disposableDelegate()

    lateinit var apiService: TaxiBackendApi

    private fun applyChanges(
        time: StationScheduleDateTime?
    ) {
        // A null time clears the option: it is stored as an empty value that carries the option
        // type rather than as a schedule value.
        val value = when (time) {
            null -> OptionValueEmpty(optionId, type)
            else -> OptionValueSchedule(optionId, time)
        }

        viewModel.setOptionValue(optionId, value)
    }

    override fun bindOption(option: Pair<ProductOption<*>, OptionValue?>) {
        // Options that are not station schedules are ignored, and returning here leaves type
        // unassigned.
        val scheduleOption = option.first as? OptionStationSchedule ?: return
        val currentScheduleValue = option.second as? OptionValueSchedule
        type = scheduleOption.type

        schedule_picker.listener = this::applyChanges
        schedule_picker.apiService = apiService
        // The product and its data must both be present at bind time, otherwise the !! operators
        // throw.
        schedule_picker.productId = viewModel.product.value!!.data!!.id
        schedule_picker.addressType = scheduleOption.addressType
        // Each trip update pushes both endpoints into the picker, and a missing address is
        // replaced by Address.empty().
        tripDisposable = viewModel.tripInfo.subscribe { state ->
            schedule_picker.start = state.start.address ?: Address.empty()
            schedule_picker.destination = state.destination.address ?: Address.empty()
        }
        // Only the date part of the stored schedule is passed on, and with no stored value the
        // picker receives null.
        schedule_picker.initCurrentDate(currentScheduleValue?.value?.date?.toLocalDate())
    }

    override fun onColorsChanged(colors: ProductColors) {
        schedule_picker.applyColors(colors)
    }

    override fun getLayoutResId(): Int {
        return R.layout.map_item_mandatory_option_schedule
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops trip updates from reaching the picker once its view is gone.
        tripDisposable.dispose()
    }
}
