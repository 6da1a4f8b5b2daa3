/*
 * Wraps a Google Maps MapView that fills this FrameLayout and hands the map out as a Single that
 * emits a MapPresenter once the map is ready. The host must forward its lifecycle calls through
 * the onCreate to onDestroy methods for the inner MapView to work. On first subscription, the init
 * block's Single asks for the map, builds the presenter with a ProviderLocationSource, and may
 * move the camera to defaultPosition. The Single then caches that presenter for every later
 * subscriber.
 */
package eu.syrelio.features.map

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.map.geo.MapCameraUpdate
import eu.syrelio.features.map.presenter.MapPresenter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * A View that presents a map using [GoogleMap]. The host forwards its lifecycle calls, which are
 * passed on to the inner map view.
 */
open class DisplayMapView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    /**
     * Nothing runs until the first subscription. cache() then replays the same presenter, so
     * getMapAsync runs once for all subscribers of this Single.
     */
    val displayMap: Single<DisplayMap>
    private val mapView: MapView

    /**
     * Built on first access and then reused, wrapping this view.
     */
    val lifecycleListener: MapLifecycle by lazy {
        DisplayMapLifecycle(this)
    }

    /** The position the map moves to when it starts without a camera target */
    var defaultPosition: GeoPoint =
        GeoPoint.UNKNOWN

    /**
     * Registers a separate ready callback on the same MapView, independent of displayMap, and runs
     * on every call.
     */
    fun addOnMapReadyCallback(callback: OnMapReadyCallback) {
        mapView.getMapAsync(callback)
    }

    /**
     * Must have defaultPosition set before the map becomes ready, since it runs only inside the
     * first ready callback.
     */
    private fun applyDefaultZoom(map: GoogleMap, presenter: MapPresenter) {
        if (defaultPosition == GeoPoint.UNKNOWN) return
        // A target of exactly 0.0, 0.0 counts as "no target". For example, a fresh map at (0,0)
        // with a set defaultPosition gets a camera update to that point at zoom 6.0f, while any
        // other target is left alone.
        if (map.cameraPosition.target.latitude == 0.0 && map.cameraPosition.target.longitude == 0.0) {
            presenter.updateCamera(MapCameraUpdate.AddressStateUpdate(defaultPosition, 6.0f, false))
        }
    }

    /**
     * Returns the same cached Single as displayMap.
     */
    fun observeMap(): Single<DisplayMap> {
        return displayMap
    }

    fun onCreate(savedInstanceState: Bundle?) {
        mapView.onCreate(savedInstanceState)
    }

    fun onResume() {
        mapView.onResume()
    }

    fun onPause() {
        mapView.onPause()
    }

    fun onDestroy() {
        mapView.onDestroy()
    }

    fun onSaveInstanceState(outState: Bundle) {
        mapView.onSaveInstanceState(outState)
    }

    fun onStart() {
        mapView.onStart()
    }

    fun onStop() {
        mapView.onStop()
    }

    /**
     * @param context the current context
     * @param attrs additional configuration for this view
     */
    init {
        mapView = MapView(context)
        mapView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        addView(mapView)
        // subscribeOn moves the subscribe step, and with it getMapAsync, onto the Android main
        // thread. The emitter succeeds once per upstream subscription.
        displayMap = Single.create<DisplayMap>(SingleOnSubscribe { emitter: SingleEmitter<DisplayMap> ->
            mapView.getMapAsync(OnMapReadyCallback { googleMap: GoogleMap ->
                val locationSource =
                    ProviderLocationSource(context)
                val presenter = MapPresenter(mapView, context, googleMap, locationSource)
                applyDefaultZoom(googleMap, presenter)
                emitter.onSuccess(presenter)
            })
        }).subscribeOn(AndroidSchedulers.mainThread()).cache()
    }
}
