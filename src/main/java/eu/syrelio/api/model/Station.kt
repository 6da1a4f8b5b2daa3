/*
 * Holds a station's id, name and coordinates, with latitude read from JSON key "y" and longitude
 * from "x".
 */
package eu.syrelio.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Station(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "y") val latitude: Double,
    @Json(name = "x") val longitude: Double
) : Serializable {
    companion object {
        val EMPTY = Station("", "", 0.0, 0.0)
    }
}
