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
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import eu.syrelio.R
import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.LocationSource2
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
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.sin

/**
 * The [DisplayMap] on a Google map shown by [mapView].
 */
class MapPresenter(
    private val mapView: MapView,
    private val context: Context,
    private val map: GoogleMap,
    locationSource: LocationSource2
) : DisplayMap {
    private val insetsRelay = BehaviorRelay.createDefault(MapInsets.NONE)
    private val positionsRelay = PublishRelay.create<MapPosition>()
    private val eventsRelay = PublishRelay.create<MapPosition>()
    private val loaded = CompletableSubject.create()
    private val markerClicks = PublishRelay.create<String>()

    /** True while the camera rests where an update with moved false put it. */
    private var fixed = false

    override val holder = MapProjection.Holder(projection())

    init {
        map.setLocationSource(locationSource)
        map.setOnMapLoadedCallback { loaded.onComplete() }
        map.setOnCameraMoveStartedListener { reason ->
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                fixed = false
                eventsRelay.accept(MapPosition.MapEventMoved(map.cameraPosition.target.toGeoPoint(), map.cameraPosition.zoom))
            }
        }
        map.setOnCameraMoveListener {
            report(MapPosition.MapPositionMoved(map.cameraPosition.target.toGeoPoint(), map.cameraPosition.zoom))
        }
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

    override val currentCameraPosition: MapPosition
        get() = MapPosition.Idle(map.cameraPosition.target.toGeoPoint(), map.cameraPosition.zoom, fixed)

    override fun cameraEvents(): Observable<MapPosition> = eventsRelay

    override fun mapReady(): Single<DisplayMap> = loaded.toSingleDefault(this)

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

    override fun moveCamera(update: MapCameraUpdate): Completable {
        val camera = map.cameraPosition
        val target = when (update) {
            is MapCameraUpdate.AddressStateUpdate -> CameraPosition(
                update.position.toLatLng(), pointZoom(update.zoom, camera.zoom), camera.tilt, bearing(update.zoom, camera.bearing)
            )
            is MapCameraUpdate.MapBoundsUpdate -> fit(update.bounds, update.padding, MapZoomLevel.Limited(), camera)
            is MapCameraUpdate.Animated -> fit(update.bounds, update.padding, MapZoomLevel.Limited(), camera)
            is MapCameraUpdate.Bounds -> fit(update.bounds, update.padding, update.zoomLevel, camera)
            MapCameraUpdate.NoUpdate -> return Completable.complete()
        }
        fixed = update is MapCameraUpdate.AddressStateUpdate && !update.moved
        if (update is MapCameraUpdate.AddressStateUpdate && !update.animate) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(target))
            return Completable.complete()
        }
        val arrived = CompletableSubject.create()
        map.animateCamera(CameraUpdateFactory.newCameraPosition(target), object : GoogleMap.CancelableCallback {
            override fun onFinish() = arrived.onComplete()

            // Stopped on the way, for example by the user's finger: the camera is where it stays.
            override fun onCancel() = arrived.onComplete()
        })
        return arrived
    }

    private fun pointZoom(level: MapZoomLevel, current: Float) = when (level) {
        is MapZoomLevel.DefaultZoom -> level.zoom
        is MapZoomLevel.ZoomWithBearing -> level.zoom
        is MapZoomLevel.Limited -> current.coerceIn(level.min, level.max)
    }

    private fun bearing(level: MapZoomLevel, current: Float) =
        if (level is MapZoomLevel.ZoomWithBearing) level.bearing else current

    /**
     * The camera that shows [bounds] with [padding] pixels to spare inside the insets. The world
     * is 256 dp wide at zoom 0 and doubles with each level (Web Mercator).
     */
    private fun fit(bounds: MapBounds, padding: Int, level: MapZoomLevel, camera: CameraPosition): CameraPosition {
        val insets = insetsRelay.value!!
        val width = mapView.width - insets.left - insets.right - 2 * padding
        val height = mapView.height - insets.top - insets.bottom - 2 * padding
        val worldSize = 256 * context.resources.displayMetrics.density
        val west = mercatorX(bounds.southWest.longitude)
        val east = mercatorX(bounds.northEast.longitude)
        val north = mercatorY(bounds.northEast.latitude)
        val south = mercatorY(bounds.southWest.latitude)
        val fitted = if (width <= 0 || height <= 0 || bounds.isPoint) {
            camera.zoom
        } else {
            log2(min(width / ((east - west) * worldSize), height / ((south - north) * worldSize))).toFloat()
        }
        val zoom = if (level is MapZoomLevel.Limited) fitted.coerceIn(level.min, level.max) else fitted
        val center = LatLng(latitude((north + south) / 2), (bounds.southWest.longitude + bounds.northEast.longitude) / 2)
        return CameraPosition(center, zoom, camera.tilt, bearing(level, camera.bearing))
    }

    private fun mercatorX(longitude: Double) = longitude / 360 + 0.5

    private fun mercatorY(latitude: Double): Double {
        val sinLatitude = sin(Math.toRadians(latitude))
        return 0.5 - ln((1 + sinLatitude) / (1 - sinLatitude)) / (4 * PI)
    }

    private fun latitude(mercatorY: Double) = Math.toDegrees(2 * atan(exp((0.5 - mercatorY) * 2 * PI)) - PI / 2)

    override fun markerClicks(): Observable<String> = markerClicks

    override fun addMarker(marker: MapMarker): MarkerHandle {
        val googleMarker = map.addMarker(MarkerOptions().position(marker.position.toLatLng()))
        googleMarker.tag = marker.id
        val handle = GoogleMarkerHandle(googleMarker)
        show(handle, marker.icon)
        return handle
    }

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
        show(handle, fallback)
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                if (!handle.removed) handle.marker.setIcon(BitmapDescriptorFactory.fromBitmap(resource))
            }

            override fun onLoadCleared(placeholder: Drawable?) = Unit
        })
    }

    private fun bitmap(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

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

        override fun remove() {
            if (!removed) marker.remove()
            removed = true
        }
    }
}

private fun GeoPoint.toLatLng() = LatLng(latitude, longitude)

private fun LatLng.toGeoPoint() = GeoPoint(latitude, longitude)
