/*
 * Predicate that keeps only ProductMapper items whose resource has non-null Order data.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.api.model.order.Order
import io.reactivex.functions.Predicate

object OrderPresentFilter : Predicate<ProductMapper> {

    override fun test(t: ProductMapper): Boolean = t.resource.getData<Order>() != null
}
