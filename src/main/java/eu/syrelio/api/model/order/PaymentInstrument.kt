/*
 * Payment option with a required amount ("betrag") and title ("titel") and an optional icon.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentInstrument(
    @Json(name = "betrag")
    val amount: Double,
    @Json(name = "titel")
    val title: String,
    @Json(name = "icon")
    val icon: String?
)
