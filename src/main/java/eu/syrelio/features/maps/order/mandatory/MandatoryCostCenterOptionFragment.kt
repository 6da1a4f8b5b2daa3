/*
 * Shows a cost-center option as an icon, a title and the name of the chosen cost center. A tap
 * opens CostCenterSelectionActivity, and an OK result is turned into an OptionValueCostCenter and
 * passed to the view model. The result subscription is kept in destroyViewDisposables. Validity
 * for a mandatory option accepts either a value already set on the option or a stored selection.
 */
package eu.syrelio.features.maps.order.mandatory

import android.app.Activity
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.bumptech.glide.Glide
import eu.syrelio.api.model.business.CostCenterSelection
import eu.syrelio.api.model.order.OptionCostCenter
import eu.syrelio.api.model.order.OptionValue
import eu.syrelio.api.model.order.OptionValueCostCenter
import eu.syrelio.api.model.order.ProductOption
import eu.syrelio.features.business.CostCenterSelectionActivity
import eu.syrelio.features.business.SelectedCostCenter
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.map_item_mandatory_option_cost_center.*
import android.os.Bundle

class MandatoryCostCenterOptionFragment : MandatoryOptionFragment() {

    override fun isOptionValid(data: Pair<ProductOption<*>, OptionValue?>): Boolean {
        // Unlike bindOption's safe cast, this cast throws ClassCastException for any option that
        // is not an OptionCostCenter.
        val option = data.first as OptionCostCenter
        // The option's own value wins. The stored OptionValueCostCenter is used only when
        // option.value is null.
        val value = option.value ?: (data.second as? OptionValueCostCenter)?.value

        return if (option.isMandatory) {
            value != null
        } else {
            true
        }
    }

    override fun bindOption(data: Pair<ProductOption<*>, OptionValue?>) {
        val option = data.first as? OptionCostCenter ?: return
        val value = data.second as? OptionValueCostCenter

        lineTitle.text = option.title
        // The label shows only the stored selection's name, not option.value. With no stored value
        // the text is set to null.
        lineValue.text = value?.value?.name

        Glide.with(icon)
                .load(option.icon)
                .into(icon)

        layout.setOnClickListener {
            // Each tap launches the activity with request code 1243 and adds a new subscription to
            // destroyViewDisposables.
            destroyViewDisposables += launchForResult(CostCenterSelectionActivity.createIntent(requireContext()), 1243)
                    .subscribe { result ->
                        if (result.resultCode == Activity.RESULT_OK) {
                            // Cancelled or failed results are ignored, so the current value stays
                            // unchanged.
                            val data = result.data
                            val costCenter = data?.getParcelableExtra<SelectedCostCenter>("cost_center")

                            // If the result has no "cost_center" extra, valueToSet is null and
                            // setOptionValue is still called, with null.
                            val valueToSet = costCenter?.let {
                                OptionValueCostCenter(
                                        id = option.id,
                                        value = CostCenterSelection(it.id, it.costCenter)
                                )
                            }

                            viewModel.setOptionValue(option.id, valueToSet)
                        }
                    }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutResId(): Int
        = R.layout.map_item_mandatory_option_cost_center

    companion object Factory {

        /**
         * The option id is passed in the arguments bundle under the key "id".
         */
        fun newInstance(id: String): MandatoryCostCenterOptionFragment {
            return MandatoryCostCenterOptionFragment().apply {
                arguments = Bundle().apply {
                    putString("id", id)
                }
            }
        }

    }

}
