/*
 * Predicate passing a ProductMapper only when its resource holds an Order with a non-null status.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.api.model.order.Order
import io.reactivex.functions.Predicate

object OrderStatusPresentFilter: Predicate<ProductMapper> {

    override fun test(t: ProductMapper): Boolean =
            t.resource.getData<Order>()?.orderStatus != null
}
