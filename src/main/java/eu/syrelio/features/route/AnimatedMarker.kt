package eu.syrelio.features.route

import eu.syrelio.features.map.geo.GeoPoint
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * A marker that turns towards where it moves. [iconHeading] is the heading (degrees clockwise from
 * north) its icon points to unturned, e.g. 90 for a car drawn facing east.
 */
class AnimatedMarker(private val marker: MarkerHandle, private val iconHeading: Float) : MarkerHandle by marker {

    /** Puts the marker at [point], turned to the heading from where it was. */
    fun moveTo(point: GeoPoint) {
        val from = marker.position
        if (from != point) marker.rotation = heading(from, point) - iconHeading
        marker.position = point
    }

    private fun heading(from: GeoPoint, to: GeoPoint): Float {
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLng = Math.toRadians(to.longitude - from.longitude)
        val y = sin(dLng) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLng)
        return Math.toDegrees(atan2(y, x)).toFloat()
    }
}
