/*
 * Top-level geocoding reply, which needs both a results list and a status string.
 */
package eu.syrelio.maps.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GoogleGeoCodeResponse(
        @Json(name = "results") val results: List<GoogleGeoCodeResult>,
        @Json(name = "status") val status: String
)
