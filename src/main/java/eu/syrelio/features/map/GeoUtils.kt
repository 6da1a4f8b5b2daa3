package eu.syrelio.features.map

import eu.syrelio.features.map.geo.GeoPoint

/**
 * Distances on the earth.
 */
object GeoUtils {

    /** Great-circle distance between [a] and [b] in kilometres. */
    fun distance(a: GeoPoint, b: GeoPoint): Double = a.distanceTo(b) / 1000

    object DistanceCalculator {
        fun distance(a: GeoPoint, b: GeoPoint) = GeoUtils.distance(a, b)
    }
}
