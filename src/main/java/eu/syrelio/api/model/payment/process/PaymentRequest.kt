/*
 * Request body for a payment process, carrying the tip, the total, the chosen payment methods and
 * browser details under German JSON keys. The constructor is internal, and EMPTY holds an instance
 * built entirely from defaults.
 */
package eu.syrelio.api.model.payment.process

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentRequest internal constructor(
		@Json(name = "payment_process_id")
		val processID: String? = null,

		@Json(name = "trinkgeld_betrag")
		val tipAmount: Double = 0.00,

		@Json(name = "gesamt_betrag")
		var fullAmount: Double = 0.00,

		@Json(name = "zahlungsmittelliste")
		val paymentMethods: List<PaymentRequestPaymentMethod> = emptyList(),

		@Json(name = "browser")
		val browserInfo: BrowserInfo? = null
) {
	companion object {
		val EMPTY = PaymentRequest()
	}
}
