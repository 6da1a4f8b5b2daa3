/*
 * Edits a date option with a time picker. bindOption sets the picker up with the stored time or
 * the earliest allowed time. Each time the user picks goes through applyChanges to the view model.
 * type is assigned in bindOption before the listener is attached, because applyChanges needs it to
 * build values.
 */
package eu.syrelio.features.maps.order.mandatory

import android.os.Bundle
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.api.model.order.OptionDate
import eu.syrelio.api.model.order.OptionValue
import eu.syrelio.api.model.order.OptionValueEmpty
import eu.syrelio.api.model.order.OptionValueLocalDateTime
import eu.syrelio.api.model.order.ProductOption
import eu.syrelio.theme.ProductColors
import kotlinx.android.synthetic.main.map_item_mandatory_option_date.*
import org.threeten.bp.LocalDateTime

class MandatoryDateOptionFragment : MandatoryOptionFragment() {

    private lateinit var earliestPossibleTime: LocalDateTime

    lateinit var type: String

    override fun isOptionValid(data: Pair<ProductOption<*>, OptionValue?>): Boolean {
        // The option with id "A-TERMIN" is always valid. Every other id uses the base class check.
        return (data.first.id == "A-TERMIN") || super.isOptionValid(data)
    }

    override fun bindOption(data: Pair<ProductOption<*>, OptionValue?>) {
        val option = data.first as? OptionDate ?: return
        val value = data.second as? OptionValueLocalDateTime

        type = option.type
        earliestPossibleTime = earliestDateTime(option)

        time_picker.listener = this::applyChanges

        // A stored time takes precedence; without one, the picker starts at the earliest allowed
        // time.
        val valueToUse = value?.value ?: earliestPossibleTime
        time_picker.setup(option.title, option.stepSizeMinutes, valueToUse, earliestPossibleTime)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onColorsChanged(colors: ProductColors) {
        time_picker.setColors(colors)
    }

    override fun getLayoutResId(): Int
        = R.layout.map_item_mandatory_option_date

    private fun applyChanges(time: LocalDateTime) {
        // The cutoff is taken from the clock on every change. At 10:00, a pick of 10:04 is before
        // 10:05 and is stored as OptionValueEmpty. A pick of exactly 10:05 is not before the
        // cutoff and is stored as the date-time.
        val valueToUse = if (time.isBefore(LocalDateTime.now().plusMinutes(5L))) {
            OptionValueEmpty(optionId, type)
        } else {
            OptionValueLocalDateTime(optionId, type, time)
        }

        viewModel.setOptionValue(optionId, valueToUse)
    }

    companion object Factory {

        /**
         * The option id is passed in the arguments bundle under the key "id".
         */
        fun newInstance(id: String): MandatoryDateOptionFragment {
            return MandatoryDateOptionFragment().apply {
                arguments = Bundle().apply {
                    putString("id", id)
                }
            }
        }

    }

}
