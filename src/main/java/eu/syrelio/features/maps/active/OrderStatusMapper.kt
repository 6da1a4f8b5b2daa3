/*
 * Function returning the order's status, or null when the resource holds no Order or the order has
 * no status.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.api.model.order.Order
import eu.syrelio.api.model.order.OrderStatus
import io.reactivex.functions.Function

object OrderStatusMapper : Function<ProductMapper, OrderStatus?> {

    override fun apply(t: ProductMapper): OrderStatus? {
        val data = t.resource.getData<Order>()
        return data?.orderStatus
    }
}
