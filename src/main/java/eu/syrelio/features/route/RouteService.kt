/*
 * Turns Google directions between two points into a Maybe of a Route. It emits the first route's
 * points, emits nothing for a no-result status, and emits an error otherwise.
 */
package eu.syrelio.features.route

import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.maps.api.GoogleMapsApi
import io.reactivex.Maybe
import java.io.IOException

/**
 * Driving routes from Google's directions service.
 */
class RouteService(private val api: GoogleMapsApi) {

    /** The route from [start] to [destination]; empty when there is none. */
    fun route(start: GeoPoint, destination: GeoPoint): Maybe<Route> =
        api.directions(GoogleMapsApi.latLng(start), GoogleMapsApi.latLng(destination))
            .flatMapMaybe { routing ->
                val route = routing.routes.firstOrNull()
                // Order matters here: a present route wins over any status. Only when there is no
                // route does the status decide between empty and an IOException that carries it.
                when {
                    route != null -> Maybe.just(Route(route.points.map { GeoPoint(it.latitude, it.longitude) }))
                    routing.status in GoogleMapsApi.NO_RESULT -> Maybe.empty()
                    else -> Maybe.error(IOException("directions: ${routing.status}"))
                }
            }
}
