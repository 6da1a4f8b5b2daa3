/*
 * Sends a DRIVE_WITHOUT_DESTINATION analytics event when the emitted order has no destination
 * address.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.api.model.order.Order
import eu.syrelio.features.analytics.Analytics
import io.reactivex.functions.Consumer

class DriveWithoutDestinationTracker : Consumer<ProductMapper> {

    override fun accept(t: ProductMapper) {
        // Throws a NullPointerException when the resource holds no Order, so items reaching here
        // need Order data.
        val data = t.resource.getData<Order>()!!
        if (null == data.destinationAddress) {
            Analytics.track("ACTIVE_ORDER", "DRIVE_WITHOUT_DESTINATION", null) {}
        }
    }
}
