/*
 * Exposes ProductDividerDecoration's setDividerExceptions as a two-Int function and passes top and
 * bottom on unchanged.
 */
package eu.syrelio.features.maps.order.product


internal class DividerExceptionsAdapter(private val target: ProductDividerDecoration) : (Int, Int) -> Unit {

    override fun invoke(top: Int, bottom: Int) {
        target.setDividerExceptions(top, bottom)
    }

}
