package eu.syrelio.api.model.order

import com.squareup.moshi.Json

/**
 * The selected ids of a multiple-choice list; written with pipes between them.
 */
data class OptionValueStringList(
    @Json(name = "id") override val id: String,
    @Json(name = "typ") override val type: String,
    @SplitByPipes @Json(name = "wert") val value: List<String>
) : OptionValue(id, type)
