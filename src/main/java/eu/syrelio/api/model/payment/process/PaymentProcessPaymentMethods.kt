/*
 * Payment methods and coupons of a payment process, read from the JSON keys zahlungsmittel and
 * gutscheine; both lists default to null.
 */
package eu.syrelio.api.model.payment.process

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import eu.syrelio.api.model.order.PaymentMethod

@JsonClass(generateAdapter = true)
data class PaymentProcessPaymentMethods(
	@Json(name = "zahlungsmittel")
	val paymentMethods: List<PaymentMethod>? = null,
	@Json(name = "gutscheine")
	val coupons: List<PaymentMethod>? = null
)
