/*
 * Holds one info entry for a product: a title and its list of icon strings.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductInfo(
    @Json(name = "icons")
    val icons: List<String>,
    @Json(name = "titel")
    val title: String
)
