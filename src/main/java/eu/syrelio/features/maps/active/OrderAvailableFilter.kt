/*
 * Predicate passing only ProductMapper items whose resource currently holds Order data.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.api.model.order.Order
import io.reactivex.functions.Predicate

object OrderAvailableFilter : Predicate<ProductMapper> {

    override fun test(t: ProductMapper): Boolean = null != t.resource.getData<Order>()
}
