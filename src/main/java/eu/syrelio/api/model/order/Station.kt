/*
 * Describes a named station whose coordinates stay strings, latitude from JSON key y and longitude
 * from x; id, place_id and label may be null.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Station(
    @Json(name = "id") val stationId: String?,
    @Json(name = "name") val stationName: String,
    @Json(name = "place_id") val placeId: String?,
    @Json(name = "label") val label: String?,
    @Json(name = "y") val latitude: String,
    @Json(name = "x") val longitude: String
) : Serializable
