package eu.syrelio.features.maps.location

import eu.syrelio.api.model.order.Address
import eu.syrelio.features.map.geo.GeoPoint

/** A place given from outside (e.g. a link): a bare [position] still to be looked up, or a known [address]. */
sealed class LocationUpdate {
    data class LocationUpdateResolved(val position: GeoPoint) : LocationUpdate()
    data class LocationUpdateAddress(val address: Address) : LocationUpdate()
}
