package eu.syrelio.features.map

import eu.syrelio.features.map.geo.GeoPoint

/**
 * How the map shows the world at the moment: its [camera].
 */
data class MapProjection(val camera: Camera) {

    /**
     * The camera's [target] at the centre of a map of [pixelWidth] × [pixelHeight] pixels, at
     * [zoom], turned by [bearing] degrees. At zoom z the world is 256 dp × 2^z wide.
     */
    data class Camera(
        val target: GeoPoint,
        val zoom: Float,
        val bearing: Float,
        val pixelWidth: Int,
        val pixelHeight: Int
    )

    /** Holds the map's latest projection. */
    class Holder(var projection: MapProjection)
}
