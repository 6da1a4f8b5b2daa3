package eu.syrelio.features.map.geo

/**
 * A camera move the app asks the map for.
 */
sealed class MapCameraUpdate {

    /**
     * Centre [position] at [zoom]. [moved] false marks the new position as one the app fixed
     * (an address), not a move: the positions reported there are [MapPosition.fixed].
     */
    data class AddressStateUpdate @JvmOverloads constructor(
        val position: GeoPoint,
        val zoom: MapZoomLevel = MapZoomLevel.DefaultZoom(),
        val animate: Boolean = true,
        val moved: Boolean = true
    ) : MapCameraUpdate() {

        constructor(position: GeoPoint, zoom: Float, animate: Boolean = true) :
            this(position, MapZoomLevel.DefaultZoom(zoom), animate)

        /** Centres the bounds' centre. */
        constructor(bounds: MapBounds, zoom: MapZoomLevel, animate: Boolean = true) :
            this(bounds.center, zoom, animate)

        val location: GeoPoint
            get() = position
    }

    /** Fit [bounds] with [padding] pixels around them. */
    data class MapBoundsUpdate(val bounds: MapBounds, val padding: Int = 0) : MapCameraUpdate()

    /** Fit [bounds] with [padding] pixels around them, animated. */
    data class Animated(val bounds: MapBounds, val padding: Int) : MapCameraUpdate()

    /** Fit [bounds] with [padding] pixels around them, then apply [zoomLevel]. */
    data class Bounds(
        val bounds: MapBounds,
        val padding: Int,
        val zoomLevel: MapZoomLevel = MapZoomLevel.Limited()
    ) : MapCameraUpdate()

    /** Leave the camera where it is. */
    object NoUpdate : MapCameraUpdate()
}
