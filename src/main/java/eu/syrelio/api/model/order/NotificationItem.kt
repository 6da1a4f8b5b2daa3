/*
 * Holds one notification's icon, text, short text and id, mapped to JSON keys for Moshi's
 * generated adapter.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationItem(
    @Json(name = "icon")
    val icon: String?,
    @Json(name = "text")
    val text: String,
    @Json(name = "kurztext")
    val shortText: String?,
    @Json(name = "id")
    val id: String
)
