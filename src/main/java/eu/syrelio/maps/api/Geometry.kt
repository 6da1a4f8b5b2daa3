/*
 * Wraps the required location object of a geocoding result.
 */
package eu.syrelio.maps.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Geometry(
        @Json(name = "location") val location: Location
)
