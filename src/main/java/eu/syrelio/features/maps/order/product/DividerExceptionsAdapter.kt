package eu.syrelio.features.maps.order.product

import kotlin.jvm.internal.FunctionReference

/**
 * Arity 2; top and bottom are forwarded in that order to setDividerExceptions.
 */
internal class DividerExceptionsAdapter(target: ProductDividerDecoration) : (Int, Int) -> Unit,
    FunctionReference(2, target, ProductDividerDecoration::class.java, "setDividerExceptions", "setDividerExceptions(II)V", 0) {

    override fun invoke(top: Int, bottom: Int) {
        (receiver as ProductDividerDecoration).setDividerExceptions(top, bottom)
    }

}
