/*
 * Holds an optional title, text and image, each defaulting to null, plus two nullable lists of
 * payment method types and settlement types. The lists have no default, so callers must pass them.
 */
package eu.syrelio.api.model.payment

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentMethodTypesResult(
    @Json(name = "titel")
    val title: String? = null,

    @Json(name = "text")
    val text: String? = null,

    @Json(name = "bild")
    val image: String? = null,

    @Json(name = "zahlungsmittelartliste")
    val paymentMethodTypes: List<PaymentMethodType>?,

    @Json(name = "abrechnungsart_auswahl")
    val settlementTypes: List<SettlementType>?
)
