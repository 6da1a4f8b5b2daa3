/*
 * Pairs a cost center id with a name, both required strings under JSON keys of the same name.
 */
package eu.syrelio.api.model.business

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CostCenterSelection(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String
)
