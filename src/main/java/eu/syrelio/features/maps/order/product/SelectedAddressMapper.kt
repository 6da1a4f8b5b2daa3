/*
 * Turns the order state's address into a GeoPoint and falls back to the UnknownLocation instance
 * when no address is set, so no null is ever emitted.
 */
package eu.syrelio.features.maps.order.product

import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.maps.order.OrderState
import io.reactivex.functions.Function

internal object SelectedAddressMapper : Function<OrderState, GeoPoint> {

    override fun apply(state: OrderState): GeoPoint {
        return state.address.value?.toGeoPoint() ?: GeoPoint.UnknownLocation.instance()
    }

}
