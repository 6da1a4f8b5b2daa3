package eu.syrelio.features.maps.order

import eu.syrelio.api.model.order.Address
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.features.location.LocationProvider
import eu.syrelio.geocoding.GeoCodingService
import eu.syrelio.resource.Resource
import eu.syrelio.resource.toResource
import io.reactivex.Observable

/** The device's current position as an address: loading, then found (or failed, e.g. without permission). */
class CurrentLocationResolver(private val locationProvider: LocationProvider, private val geoCoder: GeoCodingService) {

    fun resolve(): Observable<Resource<Address>> = locationProvider.currentLocation().take(1)
        .flatMapMaybe { geoCoder.reverseGeocode(it.toGeoPoint()) }
        .toResource()
}
