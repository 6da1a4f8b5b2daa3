/*
 * Data model for an option whose optional "wert" is a Number, with the required "id" and "typ".
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OptionValueNumber(
    @Json(name = "id") override val id: String,
    @Json(name = "typ") override val type: String,
    @Json(name = "wert") val value: Number?
) : OptionValue(id, type)
