/*
 * Turns a granted fine-location permission into a stream of device positions as map points, ending
 * when the given signal completes; a refused or unanswered request yields nothing.
 */
package eu.syrelio.features.maps

import android.Manifest
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.features.location.LocationProvider
import eu.syrelio.features.map.geo.GeoPoint
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * The device position, once fine location is granted, until [locate]'s signal completes.
 */
class LocationAddress(private val locationProvider: LocationProvider, private val permissionManager: PermissionManager) {

    /**
     * The Completable emits no item, so its completion alone ends the positions through takeUntil.
     */
    fun locate(until: Completable): Observable<GeoPoint> =
        permissionManager.askPermission(Manifest.permission.ACCESS_FINE_LOCATION, 12)
            .filter { it.isGranted() }
            .flatMapObservable { locationProvider.currentLocation() }
            .map { it.toGeoPoint() }
            .takeUntil(until.toObservable<Unit>())
}
