package eu.syrelio.features.route

import eu.syrelio.features.map.geo.GeoPoint

/**
 * A marker on the map, as [eu.syrelio.features.map.DisplayMap.addMarker] placed it.
 */
interface MarkerHandle {
    var position: GeoPoint

    /** Degrees clockwise. */
    var rotation: Float

    /** Takes the marker off the map. */
    fun remove()
}
