/*
 * Turns a station's latitude and longitude into a map GeoPoint.
 */
package eu.syrelio.common.extensions

import eu.syrelio.api.model.Station
import eu.syrelio.features.map.geo.GeoPoint

fun Station.toGeoPoint() = GeoPoint(latitude, longitude)
