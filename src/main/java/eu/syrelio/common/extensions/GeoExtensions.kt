/*
 * Turns addresses, device locations and the branding's default map position into map GeoPoints,
 * from their latitude and longitude.
 */
package eu.syrelio.common.extensions

import android.location.Location
import eu.syrelio.api.model.order.Address
import eu.syrelio.common.brandingconfig.BrandingColors
import eu.syrelio.features.map.geo.GeoPoint

fun Address.toGeoPoint() = GeoPoint(latitude, longitude)

fun Address.geo() = toGeoPoint()

fun Location.toGeoPoint() = GeoPoint(latitude, longitude)

fun Location.asGeoPoint() = toGeoPoint()

fun BrandingColors.toGeoPoint() = GeoPoint(latitude, longitude)
