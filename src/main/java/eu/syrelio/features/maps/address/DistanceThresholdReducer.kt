package eu.syrelio.features.maps.address

import eu.syrelio.features.map.GeoUtils
import eu.syrelio.features.map.geo.MapPosition
import io.reactivex.functions.BiFunction

/**
 * Ignores all new locations closer than a set amount of meters to the given location.
 *
 */
private class DistanceThresholdReducer(
    private val thresholdMeters: Int
) : BiFunction<MapPosition, MapPosition, MapPosition> {

    override fun apply(previous: MapPosition, current: MapPosition) =
        if (GeoUtils.distance(previous.point(), current.point()) < thresholdMeters / 1000.0)
            previous
        else
            current
}
