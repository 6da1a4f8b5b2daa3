/*
 * Holds an optional arrival time from "anfahrtszeit" and the required vehicle list from
 * "symbolliste".
 */
package eu.syrelio.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VehiclesResult(
    @Json(name = "anfahrtszeit") val timeToArrival: Int?,
    @Json(name = "symbolliste") val vehicles: List<VehicleData>
)
