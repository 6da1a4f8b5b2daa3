package eu.syrelio.features.maps.camera

import eu.syrelio.features.location.LocationProvider
import eu.syrelio.features.map.geo.GeoPoint
import io.reactivex.Observable

/**
 * The user's position, once.
 */
class CurrentLocationProvider(private val locationProvider: LocationProvider) {

    /** With [fresh] the next fix; without, the latest known fix, or else the next one. */
    fun currentLocation(fresh: Boolean = true): Observable<GeoPoint> =
        (if (fresh) locationProvider.locationUpdates() else locationProvider.currentLocation())
            .take(1)
            .map { GeoPoint(it.latitude, it.longitude) }
}
