package eu.syrelio.features.maps.order.product

import eu.syrelio.features.maps.order.OrderViewModel
import eu.syrelio.forms.FormOption

/**
 * Bound reference of arity 1 to viewModel's onOptionClicked.
 */
internal class OptionClickedAdapter(private val viewModel: OrderViewModel) : (FormOption<*>) -> Unit {

    override fun invoke(p1: FormOption<*>) {
        viewModel.onOptionClicked(p1)
    }

}
