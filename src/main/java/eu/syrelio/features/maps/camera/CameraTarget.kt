package eu.syrelio.features.maps.camera

import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.map.geo.MapBounds
import eu.syrelio.features.map.geo.MapZoomLevel

/**
 * Where a screen wants the map's camera (MapsActivity.moveCamera).
 */
sealed class CameraTarget {

    /** Where the camera was sent last. */
    object Last : CameraTarget() {
        fun create(): CameraTarget = this
    }

    /** The user's position, else the branding's default position. */
    object Default : CameraTarget() {
        fun create(): CameraTarget = this
    }

    /** A target that says how far to zoom. */
    interface ZoomTarget {
        val zoomLevel: MapZoomLevel
    }

    /** A target at a known place; [animate] flies the camera there. */
    sealed class Positioned : CameraTarget(), ZoomTarget {
        abstract val animate: Boolean

        /** This target, flown to. */
        abstract fun animated(): Positioned
    }

    /** [position] at [zoomLevel]. */
    data class Point(
        val position: GeoPoint,
        override val zoomLevel: MapZoomLevel,
        override val animate: Boolean = false
    ) : Positioned() {
        override fun animated() = copy(animate = true)
    }

    /** [bounds] with [padding] pixels around them, limited by [zoomLevel]. */
    data class Bounds(
        val bounds: MapBounds,
        val padding: Int,
        override val zoomLevel: MapZoomLevel = MapZoomLevel.Limited(),
        override val animate: Boolean = false
    ) : Positioned() {
        override fun animated() = copy(animate = true)
    }

    companion object {
        fun Position(position: GeoPoint, zoomLevel: MapZoomLevel) = Point(position, zoomLevel)

        fun Single(position: GeoPoint, zoomLevel: MapZoomLevel) = Point(position, zoomLevel)
    }
}
