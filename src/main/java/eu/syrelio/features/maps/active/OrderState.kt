package eu.syrelio.features.maps.active

import eu.syrelio.api.model.order.Order
import eu.syrelio.resource.Resource

/** The active order as last loaded. */
data class OrderState(val order: Resource<Order>) {

    /** The order under the name the pipeline helpers read. */
    val resource: Resource<Order> get() = order
}

/** The helpers of the active order name its state so. */
typealias ProductMapper = OrderState

/** The actions the active order's option rows call. */
typealias ActiveOrderActions = OrderViewModel
