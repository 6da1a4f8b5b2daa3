/*
 * Drives the map camera toward the user's position and emits CameraStatus values saying whether a
 * centering action is offered. observeCameraStatus checks the fine location permission, then
 * createCameraStatus shows the branding default location until a device fix arrives and moves the
 * camera to each new point. createMapIdle ends a run with MapMovedException once the user moves
 * the map, and createPassiveUpdates recomputes canCenter from later fixes. Calls to
 * requestCentering push into centerRelay, which restarts the chain and forces fresh current
 * location lookups. The zoom for camera targets comes from updateCameraZoom.
 */
package eu.syrelio.features.maps.camera

import android.Manifest
import com.jakewharton.rxrelay2.PublishRelay
import eu.syrelio.common.base.BaseActivity
import eu.syrelio.common.brandingconfig.BrandingColors
import eu.syrelio.common.brandingconfig.BrandingConfig
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.customviews.dialogs.ActivityObservables
import eu.syrelio.features.location.LocationProvider
import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.GeoUtils
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.map.geo.MapCameraUpdate
import eu.syrelio.features.map.geo.MapPosition
import eu.syrelio.features.map.geo.MapZoomLevel
import eu.syrelio.features.maps.PermissionManager
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit

class UserPositionTargetHandler(
        private val rxLocation: LocationProvider,
        private val rxPermission: PermissionManager,
        private val currentLocationProvider: CurrentLocationProvider,
        private val baseActivity: BaseActivity
): CameraTargetHandler {


    /**
     * cache() means the branding config is fetched once and every subscriber reuses that result.
     */
    private val defaultLocation: Single<BrandingColors> = BrandingConfig.getInstance().config().map { it.defaultLocation }.cache()
    /**
     * Each true from requestCentering restarts observeCameraStatus through switchMap and
     * repeatWhen, and triggers a new currentLocation() lookup in both location streams.
     */
    private val centerRelay = PublishRelay.create<Boolean>()
    /**
     * Read each time createCameraStatus builds a target, so a zoom change only affects targets
     * emitted afterward.
     */
    private var cameraZoom: MapZoomLevel = MapZoomLevel.DefaultZoom()

    private fun createPassiveUpdates(center: GeoPoint)= rxLocation.passiveLocation()
            .map { it.toGeoPoint() }
            .mergeWith(currentLocationProvider.currentLocation(false).concatWith(centerRelay.switchMap { currentLocationProvider.currentLocation() }))
            .map {
                // For example, a scaled distance of 3 gives canCenter false, while 12 gives true.
                val distance = GeoUtils.distance(it, center) * 1000
                CameraStatus(canCenter = distance > 5)
            }


    /**
     * Only MapEventMoved events count, and skip(1) drops the first one. The second move ends the
     * wait and turns into MapMovedException. Without a second move, this never finishes.
     */
    private fun createMapIdle(map: DisplayMap) = map.cameraEvents()
                .filter { (it as? MapPosition.MapEventMoved) != null }
                .skip(1)
                .firstElement()
                .ignoreElement()
                .andThen(Completable.error(MapMovedException()))

    /**
     * Starts with an empty CameraStatus and stops taking new targets after 60 seconds. switchMap
     * drops the previous camera move when a newer target arrives.
     */
    private fun createCameraStatus(map: DisplayMap) = Observable
            .defer {
                // replay(1).refCount() lets takeUntil and the later concat share one upstream
                // subscription. The concat subscriber still gets the latest fix.
                val userLocation  = createUserLocation()
                        .replay(1)
                        .refCount()

                // The default point is emitted only if no user fix has arrived yet. Once a fix
                // arrives, the stream switches to user locations.
                Observable.concat(listOf(defaultLocation
                        .toObservable()
                        .map { GeoPoint(it.latitude, it.longitude) }
                        .takeUntil(userLocation),
                        userLocation))
            }
            .takeUntil(
                    Observable.timer(60, TimeUnit.SECONDS)
            )
            .map { MapCameraUpdate.AddressStateUpdate(it, cameraZoom)  }
            .switchMap { target ->
                val camera = map.mapReady().flatMapCompletable { map.moveCamera(target).andThen(createMapIdle(map)) }

                // The camera Completable never completes normally. Its MapMovedException reaches
                // onErrorResumeNext in observeCameraStatus. Meanwhile, passive updates measure the
                // distance from this target.
                camera
                        .toObservable<CameraStatus>()
                        .mergeWith(createPassiveUpdates(target.location))

            }
            .startWith(
                    Observable.just(
                            CameraStatus()
                    )
            )


    /**
     * The takeUntil predicate also emits the first fix with accuracy at or below 30 and then stops
     * the exact updates.
     */
    private fun createUserLocation() = rxLocation.exactLocation()
            .takeUntil { locationInfo -> locationInfo.accuracy <= 30F }
            .map { it.toGeoPoint() }
            // Also emits the current location each time centering is requested
            .mergeWith(currentLocationProvider.currentLocation(false).concatWith(centerRelay.switchMap { currentLocationProvider.currentLocation() }))

    /**
     * The outer startWith emits canCenter true first. When an inner run completes, repeatWhen
     * waits for the next centerRelay value before subscribing again.
     */
    override fun observeCameraStatus(map: DisplayMap): Observable<CameraStatus> =
            centerRelay
                    .startWith(false)
                    .switchMap { userTriggered ->

                        rxPermission
                                .checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                                .andThen(createCameraStatus(map))
                                .onErrorResumeNext { error: Throwable ->
                                   if(!userTriggered && error !is MapMovedException) {
                                       // Used only on the automatic first run when the error is
                                       // not MapMovedException, such as a missing permission. The
                                       // camera goes to the default location using its own zoom.
                                       defaultLocation.toObservable()
                                               .flatMap {
                                                   val target = MapCameraUpdate.AddressStateUpdate(GeoPoint(it.latitude, it.longitude), MapZoomLevel.ZoomWithBearing(it.zoom))
                                                   map.mapReady()
                                                           .flatMapCompletable { map.moveCamera(target).andThen(createMapIdle(map)) }
                                                           .andThen(Observable.just(CameraStatus(canCenter = true)))

                                               }
                                   } else {
                                       // Reached when the user asked for centering or the map was
                                       // moved by hand.
                                       rxPermission
                                               .requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 319)
                                               .flatMapObservable {
                                                   // Without a rationale, the flow goes straight to the
                                                   // camera. With a rationale, the user must confirm
                                                   // before the second request. If there is no
                                                   // confirmation, the flow ends with no status.
                                                   if(!it.shouldShowRationale) {
                                                       createCameraStatus(map)
                                                   } else {
                                                       ActivityObservables.requestConfirmation(baseActivity)
                                                               .flatMapSingleElement { rxPermission.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 34102) }
                                                               .flatMapObservable {
                                                                   createCameraStatus(map)
                                                               }
                                                   }
                                               }
                                   }

                                }
                                .onErrorReturn {
                                    // Any error left over here, including from the fallbacks,
                                    // still offers the centering action.
                                    CameraStatus(canCenter = true)
                                }
                    }
                    .repeatWhen { it.switchMap { centerRelay } }
                    .startWith(CameraStatus(canCenter = true))


    override fun requestCentering() {
        centerRelay.accept(true)
    }

    override fun updateCameraZoom(target: CameraTarget): Boolean {
        // Only ZoomTarget is handled. The stored level applies to targets built later, and the
        // method always returns true.
        cameraZoom = (target as CameraTarget.ZoomTarget).zoomLevel
        return true
    }


    /**
     * Lets onErrorResumeNext tell a manual map move apart from permission or location errors.
     */
    class MapMovedException: RuntimeException("Map Moved")
}
