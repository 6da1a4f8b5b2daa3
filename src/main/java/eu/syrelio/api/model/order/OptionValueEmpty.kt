/*
 * Data model for an option that carries only the required "id" and "typ" strings.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OptionValueEmpty(
    @Json(name = "id") override val id: String,
    @Json(name = "typ") override val type: String
) : OptionValue(id, type)
