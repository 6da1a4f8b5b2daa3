/*
 * Data model for an option whose optional "wert" holds a threeten-backport LocalDateTime,
 * alongside the required "id" and "typ".
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import org.threeten.bp.LocalDateTime

@JsonClass(generateAdapter = true)
data class OptionValueLocalDateTime(
    @Json(name = "id") override val id: String,
    @Json(name = "typ") override val type: String,
    @Json(name = "wert") val value: LocalDateTime?
) : OptionValue(id, type)
