/*
 * Holds one vehicle's position from JSON keys "y" and "x", plus the optional strings "art", "text"
 * and "id".
 */
package eu.syrelio.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VehicleData(
    @Json(name = "y") val latitude: Double,
    @Json(name = "x") val longitude: Double,
    @Json(name = "art") val type: String?,
    @Json(name = "text") val text: String?,
    @Json(name = "id") val id: String?
)
