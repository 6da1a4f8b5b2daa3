package eu.syrelio.features.map.geo

/**
 * The zoom a camera move asks for. A move to a point takes its zoom from here; a move that fits
 * bounds computes its zoom, which only [Limited] then bounds.
 */
sealed class MapZoomLevel {

    /** Zoom to [zoom]. */
    data class DefaultZoom(val zoom: Float = 16f) : MapZoomLevel()

    /** Zoom to [zoom] and turn the map to [bearing] degrees. */
    data class ZoomWithBearing(val zoom: Float = 16f, val bearing: Float = 0f) : MapZoomLevel()

    /** Keep the zoom, but within [min]..[max]. */
    data class Limited(val min: Float = 2f, val max: Float = 21f) : MapZoomLevel()
}
