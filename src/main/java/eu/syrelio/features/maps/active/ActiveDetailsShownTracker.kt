/*
 * Sends an ACTIVE_ORDER_DETAILS_SHOWN analytics event labelled with the order status's apiName;
 * when the resource holds no Order or the Order has no status, nothing is sent.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.api.model.order.Order
import eu.syrelio.features.analytics.Analytics
import io.reactivex.functions.Consumer

class ActiveDetailsShownTracker : Consumer<ProductMapper> {

    override fun accept(t: ProductMapper) {
        t.resource.getData<Order>()?.orderStatus?.let { status ->
            val label = status.apiName
            Analytics.track("ACTIVE_ORDER", "ACTIVE_ORDER_DETAILS_SHOWN", label) {}
        }
    }
}
