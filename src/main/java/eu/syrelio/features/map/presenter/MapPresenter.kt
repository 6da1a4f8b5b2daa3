/*
 * Wraps a GoogleMap as the app's DisplayMap. Camera listeners registered in init feed relays for
 * positions, gesture starts, map load and marker taps, and they refresh the shared projection
 * holder on every move and idle. Camera requests go through moveCamera, which turns each
 * MapCameraUpdate into a Google camera update and returns a Completable that finishes when the
 * camera stops. The fixed flag links both sides: moveCamera sets it, a user gesture clears it, and
 * idle positions carry it. Markers are built from nested MapMarkerOptions, and a handle's removed
 * flag keeps late remote images off markers that are already gone.
 */
package eu.syrelio.features.map.presenter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import eu.syrelio.R
import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.ProviderLocationSource
import eu.syrelio.features.map.MapMarker
import eu.syrelio.features.map.MapMarkerOptions
import eu.syrelio.features.map.MapProjection
import eu.syrelio.features.map.MarkerIcon
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.map.geo.MapBounds
import eu.syrelio.features.map.geo.MapCameraUpdate
import eu.syrelio.features.map.geo.MapInsets
import eu.syrelio.features.map.geo.MapPosition
import eu.syrelio.features.map.geo.MapZoomLevel
import eu.syrelio.features.route.MarkerHandle
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.CompletableSubject

/**
 * The [DisplayMap] on a Google map shown by [mapView].
 */
class MapPresenter(
    private val mapView: MapView,
    private val context: Context,
    private val map: GoogleMap,
    locationSource: ProviderLocationSource
) : DisplayMap {
    /**
     * A BehaviorRelay, so a new subscriber gets the latest insets at once, or NONE before
     * setInsets is first called.
     */
    private val insetsRelay = BehaviorRelay.createDefault(MapInsets.NONE)
    /**
     * Publishes with no replay: a subscriber sees only positions reported after it subscribes.
     */
    private val positionsRelay = PublishRelay.create<MapPosition>()
    private val eventsRelay = PublishRelay.create<MapPosition>()
    /**
     * Completes once, when the map has loaded; later subscribers to mapReady then complete
     * immediately.
     */
    private val loaded = CompletableSubject.create()
    private val markerClicks = PublishRelay.create<String>()

    /** True while the camera rests where an update with moved false put it. */
    private var fixed = false

    /**
     * Holds the projection at construction time; report replaces it on every camera move and idle.
     */
    override val holder = MapProjection.Holder(projection())

    init {
        map.setLocationSource(locationSource)
        map.setOnMapLoadedCallback { loaded.onComplete() }
        // Only gesture starts clear fixed and emit an event; moves started by moveCamera leave
        // both alone.
        map.setOnCameraMoveStartedListener { reason ->
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                fixed = false
                eventsRelay.accept(MapPosition.MapEventMoved(map.cameraPosition.target.toGeoPoint(), map.cameraPosition.zoom))
            }
        }
        map.setOnCameraMoveListener {
            report(MapPosition.MapPositionMoved(map.cameraPosition.target.toGeoPoint(), map.cameraPosition.zoom))
        }
        // Idle positions are built by currentCameraPosition, so they carry the fixed flag as it
        // stands when the camera settles.
        map.setOnCameraIdleListener { report(currentCameraPosition) }
        // Consumed only when the app takes the tap, so the map's own info window stays otherwise.
        map.setOnMarkerClickListener { marker -> (marker.tag as? String)?.let(markerClicks::accept); markerClicks.hasObservers() }
    }

    private fun report(position: MapPosition) {
        holder.projection = projection()
        positionsRelay.accept(position)
    }

    private fun projection() = with(map.cameraPosition) {
        MapProjection(MapProjection.Camera(target.toGeoPoint(), zoom, bearing, mapView.width, mapView.height))
    }

    override val mapInsets: Observable<MapInsets> = insetsRelay

    override val cameraPositions: Observable<MapPosition> = positionsRelay

    override val cameraIdlePosition: Observable<MapPosition> = positionsRelay.filter { it is MapPosition.Idle }

    /**
     * Always an Idle value read from the camera right now, even while the camera is moving.
     */
    override val currentCameraPosition: MapPosition
        get() = MapPosition.Idle(map.cameraPosition.target.toGeoPoint(), map.cameraPosition.zoom, fixed)

    override fun cameraEvents(): Observable<MapPosition> = eventsRelay

    override fun mapReady(): Single<DisplayMap> = loaded.toSingleDefault(this)

    /**
     * The map padding shifts the camera centre and the controls, and fit() fits bounds inside it;
     * the relay tells observers the new insets.
     */
    override fun setInsets(insets: MapInsets) {
        map.setPadding(insets.left, insets.top, insets.right, insets.bottom)
        insetsRelay.accept(insets)
    }

    override fun setMapEnabled(enabled: Boolean) = map.uiSettings.setAllGesturesEnabled(enabled)

    override fun setMyLocationEnabled(enabled: Boolean) {
        map.isMyLocationEnabled = enabled
    }

    override var enableMyLocation: Boolean
        get() = map.isMyLocationEnabled
        set(value) = setMyLocationEnabled(value)

    override fun setTrafficEnabled(enabled: Boolean) {
        map.isTrafficEnabled = enabled
    }

    override fun setMaxZoom(zoom: Float) = map.setMaxZoomPreference(zoom)

    override val uiSettings: UiSettings
        get() = map.uiSettings

    fun updateCamera(update: MapCameraUpdate) = moveCamera(update)

    /**
     * Tilt is always kept, and bearing is kept unless the zoom level is ZoomWithBearing. For
     * example, AddressStateUpdate with Limited(10f, 15f) while the map is at zoom 17 centres the
     * position at zoom 15.
     */
    override fun moveCamera(update: MapCameraUpdate): Completable {
        val camera = map.cameraPosition
        val target = when (update) {
            is MapCameraUpdate.AddressStateUpdate -> CameraUpdateFactory.newCameraPosition(CameraPosition(
                update.position.toLatLng(), pointZoom(update.zoom, camera.zoom), camera.tilt, bearing(update.zoom, camera.bearing)
            ))
            is MapCameraUpdate.MapBoundsUpdate -> fit(update.bounds, update.padding)
            is MapCameraUpdate.Animated -> fit(update.bounds, update.padding)
            is MapCameraUpdate.Bounds -> fit(update.bounds, update.padding)
            // Returns before fixed is touched, so NoUpdate keeps the previous fixed value.
            MapCameraUpdate.NoUpdate -> return Completable.complete()
        }
        // Every other update rewrites fixed, so any update that is not an AddressStateUpdate with
        // moved false clears it.
        fixed = update is MapCameraUpdate.AddressStateUpdate && !update.moved
        // Only a non-animated AddressStateUpdate jumps at once; every bounds update is animated,
        // Animated and MapBoundsUpdate alike.
        if (update is MapCameraUpdate.AddressStateUpdate && !update.animate) {
            map.moveCamera(target)
            return Completable.complete()
        }
        val arrived = CompletableSubject.create()
        map.animateCamera(target, object : GoogleMap.CancelableCallback {
            // For Bounds, the zoom correction runs here, after the fit animation, so the returned
            // Completable finishes only once the corrected camera is set.
            override fun onFinish() {
                (update as? MapCameraUpdate.Bounds)?.let { apply(it.zoomLevel) }
                arrived.onComplete()
            }

            // Stopped on the way, for example by the user's finger: the camera is where it stays.
            override fun onCancel() = arrived.onComplete()
        })
        // Completes on both finish and cancel and never errors, so callers cannot tell whether the
        // camera arrived.
        return arrived
    }

    /**
     * DefaultZoom and ZoomWithBearing replace the zoom; Limited keeps the current zoom clamped,
     * e.g. 1.5 with Limited() becomes 2.
     */
    private fun pointZoom(level: MapZoomLevel, current: Float) = when (level) {
        is MapZoomLevel.DefaultZoom -> level.zoom
        is MapZoomLevel.ZoomWithBearing -> level.zoom
        is MapZoomLevel.Limited -> current.coerceIn(level.min, level.max)
    }

    private fun bearing(level: MapZoomLevel, current: Float) =
        if (level is MapZoomLevel.ZoomWithBearing) level.bearing else current

    /** Shows [bounds] with [padding] pixels to spare inside the insets (the map's padding). */
    private fun fit(bounds: MapBounds, padding: Int) =
        CameraUpdateFactory.newLatLngBounds(LatLngBounds(bounds.southWest.toLatLng(), bounds.northEast.toLatLng()), padding)

    /** After a fit, the zoom within [level] if it is [MapZoomLevel.Limited], and its bearing. */
    private fun apply(level: MapZoomLevel) = with(map.cameraPosition) {
        // Moves without animation and keeps the fitted target and tilt; a fit that reached zoom
        // 19.3 becomes 16 with Limited(max = 16f), and stays 19.3 with the default Limited.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(
            target, if (level is MapZoomLevel.Limited) zoom.coerceIn(level.min, level.max) else zoom, tilt, bearing(level, bearing)
        )))
    }

    override fun markerClicks(): Observable<String> = markerClicks

    /**
     * The tag holds the element id, so the marker click listener can emit it on markerClicks.
     */
    override fun addMarker(marker: MapMarker): MarkerHandle {
        val googleMarker = map.addMarker(MarkerOptions().position(marker.position.toLatLng()))
        googleMarker.tag = marker.id
        val handle = GoogleMarkerHandle(googleMarker)
        show(handle, marker.icon)
        return handle
    }

    /**
     * Returns the Google Polyline itself; the caller removes it or changes it directly.
     */
    override fun addPolyline(points: List<GeoPoint>, color: Int, width: Float): Polyline =
        map.addPolyline(PolylineOptions().addAll(points.map { it.toLatLng() }).color(color).width(width))

    /**
     * Recurses into nested options. Each wrapper sets the title before recursing, so the innermost
     * title wins: MapMarkerTitle("A", Labeled(5, icon)) first sets "A", then replaces it with the
     * ETA text.
     */
    private fun show(handle: GoogleMarkerHandle, options: MapMarkerOptions) {
        val marker = handle.marker
        when (options) {
            MarkerIcon.Default -> marker.setIcon(BitmapDescriptorFactory.defaultMarker())
            is MapMarkerOptions.ResourceIcon -> marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap(ContextCompat.getDrawable(context, options.icon)!!)))
            is MapMarkerOptions.RemoteIcon -> showRemote(handle, options.url, options.fallback)
            is MarkerIcon.Remote -> showRemote(handle, options.url, options.fallback)
            is MapMarkerOptions.MapMarkerTitle -> {
                marker.title = options.title
                show(handle, options.icon)
            }
            is MapMarkerOptions.Labeled -> {
                // Formats eta minutes into the map_marker_eta string resource.
                marker.title = context.getString(R.string.map_marker_eta, options.eta)
                show(handle, options.options)
            }
            is MarkerIcon.Labeled -> {
                marker.title = options.label
                show(handle, options.icon)
            }
        }
    }

    /** Shows [fallback] until the image at [url] has loaded. */
    private fun showRemote(handle: GoogleMarkerHandle, url: String, fallback: MapMarkerOptions) {
        // The fallback goes on first, so the marker has an icon at once and keeps it if the load
        // never succeeds.
        show(handle, fallback)
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // The image can arrive after remove(); the removed flag keeps setIcon off a marker
                // that is already gone.
                if (!handle.removed) handle.marker.setIcon(BitmapDescriptorFactory.fromBitmap(resource))
            }

            // Nothing is restored here: the marker keeps whichever icon it got last.
            override fun onLoadCleared(placeholder: Drawable?) = Unit
        })
    }

    /**
     * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap for
     * BitmapDescriptorFactory.
     */
    private fun bitmap(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * The removed flag is shared with showRemote's image callback, which checks it before setting
     * an icon.
     */
    private class GoogleMarkerHandle(val marker: Marker) : MarkerHandle {
        var removed = false

        override var position: GeoPoint
            get() = marker.position.toGeoPoint()
            set(value) {
                marker.position = value.toLatLng()
            }

        override var rotation: Float
            get() = marker.rotation
            set(value) {
                marker.rotation = value
            }

        /**
         * Calling remove again does not touch the Google marker a second time.
         */
        override fun remove() {
            if (!removed) marker.remove()
            removed = true
        }
    }
}

/**
 * GeoPoint compares exact doubles, so points that go through these conversions are equal only when
 * the coordinates match exactly.
 */
private fun GeoPoint.toLatLng() = LatLng(latitude, longitude)

private fun LatLng.toGeoPoint() = GeoPoint(latitude, longitude)
