package eu.syrelio.features.maps.address

import eu.syrelio.api.model.order.Address
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.features.map.geo.MapCameraUpdate
import io.reactivex.functions.Function

/**
 * Maps an address to a camera update.
 *
 */
private object AddressToUpdateMapper : Function<Address, MapCameraUpdate.AddressStateUpdate> {

    /**
     * Maps an address to a camera update
     */
    override fun apply(it: Address) =
        MapCameraUpdate.AddressStateUpdate(it.toGeoPoint(), moved = false)
}
