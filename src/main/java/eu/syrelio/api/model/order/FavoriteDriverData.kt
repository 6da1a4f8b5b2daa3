/*
 * A favorite driver entry with a label; isActive defaults to true when aktiv is absent.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FavoriteDriverData(
    @Json(name = "label") val label: String,
    @Json(name = "aktiv") val isActive: Boolean = true
)
