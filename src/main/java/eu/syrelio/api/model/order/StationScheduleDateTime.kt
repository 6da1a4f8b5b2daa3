/*
 * Holds one station schedule entry, mapping German JSON keys such as datum and zusatz_info onto
 * four required, non-null properties.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.threeten.bp.LocalDateTime

@JsonClass(generateAdapter = true)
data class StationScheduleDateTime(
    @Json(name = "zusatz_info") val additionalInfo: String,
    @Json(name = "name") val name: String,
    @Json(name = "datum") val date: LocalDateTime,
    @Json(name = "id") val id: String
)
