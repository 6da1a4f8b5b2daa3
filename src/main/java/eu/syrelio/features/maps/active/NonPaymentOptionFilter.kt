/*
 * Predicate over ProductOption values that is true for every option except OptionPayment
 * instances, so filtering with it drops payment options.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.api.model.order.OptionPayment
import eu.syrelio.api.model.order.ProductOption

object NonPaymentOptionFilter : (ProductOption<*>) -> Boolean {

    override fun invoke(option: ProductOption<*>): Boolean = isNotPayment(option)

    fun isNotPayment(option: ProductOption<*>): Boolean =
            option !is OptionPayment
}
