package eu.syrelio.api.model.order

import com.squareup.moshi.Json

/**
 * A text value, also the selected id of a single-choice list or of a payment method.
 */
data class OptionValueString(
    @Json(name = "id") override val id: String,
    @Json(name = "typ") override val type: String,
    @Json(name = "wert") val value: String?
) : OptionValue(id, type)
