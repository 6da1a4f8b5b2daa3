/*
 * Holds a geographic point with an optional timestamp; JSON uses "y" and "x" for latitude and
 * longitude, and a missing "connection" means live.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import eu.syrelio.api.adapter.WithSeconds
import org.threeten.bp.LocalDateTime

@JsonClass(generateAdapter = true)
data class Position(
    @Json(name = "y") val latitude: Double,
    @Json(name = "x") val longitude: Double,
    @WithSeconds @Json(name = "timestamp") val timestamp: LocalDateTime?,
    @Json(name = "connection") val isLive: Boolean = true
)
