package eu.syrelio.features.map

import eu.syrelio.features.map.geo.GeoPoint

/**
 * Something a screen wants shown on the map. Its [id] stays the same while it moves.
 */
interface MapElement {
    val id: String
}

/**
 * A marker at [position] that looks as [icon] says.
 */
data class MapMarker(
    override val id: String,
    val position: GeoPoint,
    val icon: MapMarkerOptions
) : MapElement
