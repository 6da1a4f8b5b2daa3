package eu.syrelio.features.route

import eu.syrelio.features.map.geo.GeoPoint

/**
 * A car at [car] on its way to the pick-up at [pickup] of order [orderId].
 */
data class ApproachRoute(val car: GeoPoint, val pickup: GeoPoint, val orderId: String)
