/*
 * Maps each ProductMapper to its Order's status; a missing Order or a null status both yield
 * PROCESSING, so downstream never receives null.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.api.model.order.Order
import eu.syrelio.api.model.order.OrderStatus
import io.reactivex.functions.Function

object OrderStatusOrDefault : Function<ProductMapper, OrderStatus> {
    override fun apply(t: ProductMapper): OrderStatus {
        return t.resource.getData<Order>()?.let { order ->
            order.orderStatus
        } ?: OrderStatus.PROCESSING
    }
}
