package eu.syrelio.features.maps

/**
 * A point of a decoded route line.
 */
data class Position(val latitude: Double, val longitude: Double)
