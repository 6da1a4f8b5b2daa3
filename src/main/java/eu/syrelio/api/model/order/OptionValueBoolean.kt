/*
 * Boolean-valued option. Unlike the address variant, its type has no default and must always be
 * supplied.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OptionValueBoolean(
    @Json(name = "id") override val id: String,
    @Json(name = "typ") override val type: String,
    @Json(name = "wert") val value: Boolean?
) : OptionValue(id, type)
