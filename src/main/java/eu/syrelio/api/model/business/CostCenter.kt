/*
 * Holds one cost center read from JSON. Moshi maps the key cost_center onto costCenter, and every
 * field is required.
 */
package eu.syrelio.api.model.business

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CostCenter(
    @Json(name = "id") val id: String,
    @Json(name = "cost_center") val costCenter: String,
    @Json(name = "description") val description: String,
    @Json(name = "active") val active: Boolean
)
