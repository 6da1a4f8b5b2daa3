/*
 * Wraps OrderViewModel as a plain function object, so any code that takes a (FormOption) -> Unit
 * callback can report option clicks.
 */
package eu.syrelio.features.maps.order.product

import eu.syrelio.features.maps.order.OrderViewModel
import eu.syrelio.forms.FormOption

/**
 * Hands each option on to viewModel's onOptionClicked.
 */
internal class OptionClickedAdapter(private val viewModel: OrderViewModel) : (FormOption<*>) -> Unit {

    override fun invoke(option: FormOption<*>) {
        viewModel.onOptionClicked(option)
    }

}
