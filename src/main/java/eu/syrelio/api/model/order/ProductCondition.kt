/*
 * Pairs an optional condition text with the user status a product requires, read from JSON.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductCondition(
    @Json(name = "text")
    val text: String?,
    @Json(name = "registrierungs_status")
    val requiredStatus: UserStatus
)
