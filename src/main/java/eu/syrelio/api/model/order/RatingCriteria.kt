/*
 * Holds one rating criterion read from and written to JSON under the annotated keys; only reason
 * may be null, every other property is required.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class RatingCriteria(
    @Json(name = "titel") val title: String,
    @Json(name = "icon") val icon: String,
    @Json(name = "negativ_gruende") val criteriaReasons: List<CriteriaReason>,
    @Json(name = "id") val id: String,
    @Json(name = "wert") val value: Int,
    @Json(name = "wert_negativ_grund") val reason: String?
) : Serializable
