package eu.syrelio.features.map

import androidx.annotation.ColorInt
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.Polyline
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.map.geo.MapCameraUpdate
import eu.syrelio.features.map.geo.MapInsets
import eu.syrelio.features.map.geo.MapPosition
import eu.syrelio.features.route.MarkerHandle
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * A ready map: its camera, its padding, its markers and its settings. Use it on the main thread.
 */
interface DisplayMap {

    /** Moves the camera at once; the Completable ends when the camera got there. */
    fun moveCamera(update: MapCameraUpdate): Completable

    fun moveCamera(point: GeoPoint): Completable = moveCamera(MapCameraUpdate.AddressStateUpdate(point))

    fun applyUpdate(update: MapCameraUpdate) {
        moveCamera(update)
    }

    /** Keeps the map's centre and controls clear of [insets]. */
    fun setInsets(insets: MapInsets)

    fun applyInsets(insets: MapInsets) = setInsets(insets)

    fun setPadding(insets: MapInsets) = setInsets(insets)

    /** The insets, the current ones first. */
    val mapInsets: Observable<MapInsets>

    fun insets() = mapInsets

    /** Every camera position: [MapPosition.MapPositionMoved] on the way, [MapPosition.Idle] at rest. */
    val cameraPositions: Observable<MapPosition>

    fun cameraPositions() = cameraPositions

    fun positions() = cameraPositions

    /** Each position the camera comes to rest at. */
    val cameraIdlePosition: Observable<MapPosition>

    fun cameraIdlePosition() = cameraIdlePosition

    /** Where the camera is now, as a position at rest. */
    val currentCameraPosition: MapPosition

    fun currentCameraPosition() = currentCameraPosition

    /** [MapPosition.MapEventMoved] each time the user starts moving the map. */
    fun cameraEvents(): Observable<MapPosition>

    val interactions: Observable<MapPosition>
        get() = cameraEvents()

    /** This map, once it has loaded. */
    fun mapReady(): Single<DisplayMap>

    /** Turns all gestures on or off. */
    fun setMapEnabled(enabled: Boolean)

    /** Shows the device's location (the map asks [ProviderLocationSource] for it). */
    fun setMyLocationEnabled(enabled: Boolean)

    var enableMyLocation: Boolean

    fun setTrafficEnabled(enabled: Boolean)

    fun setMaxZoom(zoom: Float)

    val uiSettings: UiSettings

    fun uiSettings() = uiSettings

    val settings: UiSettings
        get() = uiSettings

    val controls: UiSettings
        get() = uiSettings

    /** The latest projection, renewed with each camera position. */
    val holder: MapProjection.Holder

    fun addMarker(marker: MapMarker): MarkerHandle

    /** Draws a line [width] pixels wide in [color] through [points]; its remove() takes it off. */
    fun addPolyline(points: List<GeoPoint>, @ColorInt color: Int, width: Float): Polyline

    /** The id of each marker the user taps. */
    fun markerClicks(): Observable<String> = Observable.never()
}
