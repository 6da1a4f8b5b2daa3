package eu.syrelio.features.route

import eu.syrelio.features.map.geo.GeoPoint

/**
 * A driving route, as the line through [points].
 */
data class Route(val points: List<GeoPoint>)
