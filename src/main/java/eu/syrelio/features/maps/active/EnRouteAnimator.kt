package eu.syrelio.features.maps.active

import eu.syrelio.api.model.order.Order
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.MapElement
import eu.syrelio.features.map.MapMarker
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.maps.AddressIcons
import eu.syrelio.features.maps.MarkerStyles
import eu.syrelio.features.route.AnimatedMarker
import eu.syrelio.features.route.RouteState
import io.reactivex.Observable

/**
 * The ride to the destination: the car's marker on [DisplayMap] follows the car's positions of
 * the order's updates, turned to where it drives; the elements left for the map home to draw are
 * the destination.
 */
class EnRouteAnimator {

    fun animate(map: DisplayMap, state: RouteState, order: Order, updates: Observable<Order>): Observable<List<MapElement>> {
        val destination = order.destinationAddress?.let { MapMarker("destination", it.toGeoPoint(), AddressIcons.destination()) }
        return Observable.using(
            { AnimatedMarker(map.addMarker(MapMarker("car", carPoint(order), MarkerStyles.car())), 90f) },
            { car ->
                updates.startWith(order)
                    .map { carPoint(it) }
                    .distinctUntilChanged()
                    .doOnNext { car.moveTo(it) }
                    .map { listOfNotNull(destination) }
            },
            { car -> car.remove() }
        )
    }

    /** The car's reported position, else the pick-up. */
    private fun carPoint(order: Order): GeoPoint =
        order.carPosition?.let { GeoPoint(it.latitude, it.longitude) } ?: order.startAddress.toGeoPoint()
}
