/*
 * Declares a geocoding result that Moshi maps from snake_case JSON keys; every field except
 * placeId must be present and non-null.
 */
package eu.syrelio.maps.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GoogleGeoCodeResult(
		@Json(name = "address_components") val components: List<AddressComponent>,
		@Json(name = "formatted_address") val formattedAddress: String,
		@Json(name = "geometry") val geometry: Geometry,
		@Json(name = "place_id") val placeId: String?,
		@Json(name = "types") val types: List<String>
)
