package eu.syrelio.features.map.geo

import kotlin.math.cos

/**
 * The smallest latitude/longitude rectangle around some points (not across the 180th meridian).
 */
data class MapBounds(val southWest: GeoPoint, val northEast: GeoPoint) {

    val center: GeoPoint
        get() = GeoPoint((southWest.latitude + northEast.latitude) / 2, (southWest.longitude + northEast.longitude) / 2)

    /** True when the bounds hold one point only. */
    val isPoint: Boolean
        get() = southWest == northEast

    fun contains(point: GeoPoint) =
        point.latitude in southWest.latitude..northEast.latitude &&
            point.longitude in southWest.longitude..northEast.longitude

    /** These bounds grown to hold [point] too. */
    fun include(point: GeoPoint) = from(listOf(southWest, northEast, point))

    /**
     * These bounds grown around their centre until they are as wide as high on the ground, so
     * that a map shows them as a square.
     */
    fun completeToSquare(): MapBounds {
        val center = center
        val scale = cos(Math.toRadians(center.latitude))
        val halfHeight = (northEast.latitude - southWest.latitude) / 2
        val halfWidth = (northEast.longitude - southWest.longitude) / 2 * scale
        val half = maxOf(halfHeight, halfWidth)
        return MapBounds(
            GeoPoint(center.latitude - half, center.longitude - half / scale),
            GeoPoint(center.latitude + half, center.longitude + half / scale)
        )
    }

    companion object {
        /** The bounds of [points], which must not be empty. */
        fun from(points: List<GeoPoint>) = MapBounds(
            GeoPoint(points.minOf { it.latitude }, points.minOf { it.longitude }),
            GeoPoint(points.maxOf { it.latitude }, points.maxOf { it.longitude })
        )

        fun fromPoints(points: List<GeoPoint>) = from(points)
    }
}
