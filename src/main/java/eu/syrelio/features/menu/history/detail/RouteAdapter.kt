package eu.syrelio.features.menu.history.detail

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.Polyline
import com.jakewharton.rxrelay2.BehaviorRelay
import eu.syrelio.R
import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.MapMarker
import eu.syrelio.features.map.MapMarkerOptions
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.map.geo.MapBounds
import eu.syrelio.features.map.geo.MapCameraUpdate
import eu.syrelio.features.route.MarkerHandle
import eu.syrelio.features.route.RouteService
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import timber.log.Timber

/**
 * Shows a trip on a map: pins at its start and destination and, where asked for, the driving
 * route between them (through its waypoints) from [routeService]. The camera fits the trip.
 */
class RouteAdapter(private val context: Context, private val routeService: RouteService) {

    /** [via] is null when no route is to be shown. */
    private class Trip(val start: GeoPoint?, val destination: GeoPoint?, val via: List<GeoPoint>?)

    private val trips = BehaviorRelay.create<Trip>()
    private val markers = ArrayList<MarkerHandle>()
    private var line: Polyline? = null

    /** Draws the latest trip on [displayMap] once it is ready, and again with its route. */
    fun bind(displayMap: Single<DisplayMap>): Disposable =
        Observable.combineLatest(displayMap.toObservable(), trips, BiFunction { map: DisplayMap, trip: Trip -> map to trip })
            .switchMap { (map, trip) ->
                route(trip).toObservable().startWith(emptyList<GeoPoint>()).map { points -> Triple(map, trip, points) }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { clear() }
            .subscribe({ (map, trip, route) -> draw(map, trip, route) }, Timber::e)

    /** The trip from [start] to [destination]; the route between them only if [showRoute]. */
    fun setRoute(start: GeoPoint?, destination: GeoPoint?, showRoute: Boolean) =
        trips.accept(Trip(start, destination, if (showRoute) emptyList() else null))

    /** The trip from [start] to [destination] with its route through [waypoint]. */
    fun showRoute(start: GeoPoint?, destination: GeoPoint?, waypoint: List<GeoPoint>) =
        trips.accept(Trip(start, destination, waypoint))

    /** The route leg by leg between the trip's distinct points; empty without one. */
    private fun route(trip: Trip): Maybe<List<GeoPoint>> {
        if (trip.start == null || trip.destination == null || trip.via == null) return Maybe.empty()
        val points = listOf(trip.start) + trip.via + trip.destination
        val stops = points.filterIndexed { i, point -> i == 0 || point != points[i - 1] }
        return Observable.fromIterable(stops.zipWithNext())
            .concatMapMaybe { (from, to) -> routeService.route(from, to) }
            .flatMapIterable { it.points }
            .toList()
            .filter { it.isNotEmpty() }
            .doOnError(Timber::e)
            .onErrorComplete()
    }

    private fun draw(map: DisplayMap, trip: Trip, route: List<GeoPoint>) {
        clear()
        trip.start?.let { markers += map.addMarker(MapMarker("start", it, MapMarkerOptions.ResourceIcon("start", R.drawable.img_pin_green_destination))) }
        trip.destination?.let { markers += map.addMarker(MapMarker("destination", it, MapMarkerOptions.ResourceIcon("destination", R.drawable.img_pin_red_destination))) }
        if (route.isNotEmpty()) {
            val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.resources.displayMetrics)
            line = map.addPolyline(route, ContextCompat.getColor(context, R.color.colorAccent), width)
        }
        val points = listOfNotNull(trip.start, trip.destination) + route
        when {
            points.size == 1 -> map.moveCamera(MapCameraUpdate.AddressStateUpdate(points[0]))
            points.isNotEmpty() -> map.moveCamera(MapCameraUpdate.Bounds(MapBounds.from(points), 0))
        }
    }

    private fun clear() {
        markers.forEach { it.remove() }
        markers.clear()
        line?.remove()
        line = null
    }
}
