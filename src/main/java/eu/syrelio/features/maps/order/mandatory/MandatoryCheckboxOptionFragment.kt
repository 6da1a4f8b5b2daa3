/*
 * Shows a product option as a checkbox and writes each user toggle back to the view model as an
 * OptionValueBoolean. bindOption fills the view from the current option and value, then subscribes
 * to later changes. That subscription goes into destroyViewDisposables. A mandatory option counts
 * as valid only while it holds true.
 */
package eu.syrelio.features.maps.order.mandatory

import android.os.Bundle
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.jakewharton.rxbinding3.widget.checkedChanges
import eu.syrelio.api.model.order.OptionCheckbox
import eu.syrelio.api.model.order.OptionValue
import eu.syrelio.api.model.order.OptionValueBoolean
import eu.syrelio.api.model.order.ProductOption
import eu.syrelio.theme.ColorApplier
import eu.syrelio.theme.ProductColors
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.map_item_mandatory_option_checkbox.*

class MandatoryCheckboxOptionFragment : MandatoryOptionFragment() {

    // A non-mandatory option is always valid. A mandatory one is valid only for an
    // OptionValueBoolean with value true, so a null value, false, or another value type fails.
    override fun isOptionValid(data: Pair<ProductOption<*>, OptionValue?>): Boolean {
        return if (data.first.isMandatory) {
            (data.second as? OptionValueBoolean)?.value == true
        } else {
            true
        }
    }

    override fun bindOption(data: Pair<ProductOption<*>, OptionValue?>) {
        // Options that are not OptionCheckbox leave the view unbound.
        val option = data.first as? OptionCheckbox ?: return
        val value = data.second as? OptionValueBoolean

        checkbox.text = option.title
        // The old listener is removed before isChecked is set. Otherwise restoring the stored
        // state would fire it and write that state back as if the user had changed it.
        checkbox.setOnCheckedChangeListener(null)
        checkbox.isChecked = value?.value == true

        destroyViewDisposables += checkbox.checkedChanges()
                .skipInitialValue()
                .subscribe { checked ->
                    viewModel.setOptionValue(optionId, OptionValueBoolean(optionId, option.type, checked))
                }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutResId(): Int
        = R.layout.map_item_mandatory_option_checkbox

    override fun onColorsChanged(colors: ProductColors) {
        super.onColorsChanged(colors)
        ColorApplier.tint(16, checkbox, colors.primary)
    }

    companion object Factory {

        /**
         * The option id is passed in the arguments bundle under the key "id".
         */
        fun newInstance(id: String): MandatoryCheckboxOptionFragment {
            return MandatoryCheckboxOptionFragment().apply {
                arguments = Bundle().apply {
                    putString("id", id)
                }
            }
        }

    }

}
