/*
 * Function returning the Order held by the ProductMapper's resource.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.api.model.order.Order
import io.reactivex.functions.Function

object OrderExtractor : Function<ProductMapper, Order> {

    override fun apply(t: ProductMapper): Order {
        // Throws a NullPointerException when the resource has no Order.
        val data = t.resource.getData<Order>()!!
        return data
    }
}
