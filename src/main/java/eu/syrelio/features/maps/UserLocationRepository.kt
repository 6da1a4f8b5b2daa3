package eu.syrelio.features.maps

import eu.syrelio.features.location.LocationProvider
import eu.syrelio.features.map.geo.GeoPoint
import io.reactivex.Observable

/**
 * Whether and where the user is located.
 */
class UserLocationRepository(private val locationProvider: LocationProvider) {

    /** [UserLocationState.Unknown] until the first fix, and again when locating fails. */
    fun locationState(): Observable<UserLocationState> = locationProvider.locationUpdates()
        .map<UserLocationState> { UserLocationState.Located(GeoPoint(it.latitude, it.longitude)) }
        .onErrorReturnItem(UserLocationState.Unknown)
        .startWith(UserLocationState.Unknown)
}

sealed class UserLocationState {
    object Unknown : UserLocationState()

    data class Located(val location: GeoPoint) : UserLocationState()
}
