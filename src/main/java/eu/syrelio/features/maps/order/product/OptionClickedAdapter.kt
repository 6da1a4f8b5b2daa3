package eu.syrelio.features.maps.order.product

import eu.syrelio.features.maps.order.OrderViewModel
import eu.syrelio.forms.FormOption
import kotlin.jvm.internal.FunctionReference

/**
 * Bound reference of arity 1 to viewModel; the name and JVM signature strings must match
 * onOptionClicked.
 */
internal class OptionClickedAdapter(viewModel: OrderViewModel) : (FormOption<*>) -> Unit,
    FunctionReference(1, viewModel, OrderViewModel::class.java, "onOptionClicked", "onOptionClicked(Leu/syrelio/forms/FormOption;)V", 0) {

    override fun invoke(p1: FormOption<*>) {
        (receiver as OrderViewModel).onOptionClicked(p1)
    }

}
