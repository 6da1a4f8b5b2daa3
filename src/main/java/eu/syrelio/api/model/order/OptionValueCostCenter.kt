/*
 * Data model for a cost center option whose "typ" falls back to "BusinessCostCenter" when the key
 * is absent.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import eu.syrelio.api.model.business.CostCenterSelection

@JsonClass(generateAdapter = true)
data class OptionValueCostCenter(
    @Json(name = "id") override val id: String,
    @Json(name = "wert") val value: CostCenterSelection?,
    @Json(name = "typ") override val type: String = "BusinessCostCenter"
) : OptionValue(id, type)
