/*
 * One payment method entry in a payment request: id and amount are required, while the
 * authorization key, input field values and device data default to null.
 */
package eu.syrelio.api.model.payment.process

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import eu.syrelio.api.model.InputFieldValue

@JsonClass(generateAdapter = true)
data class PaymentRequestPaymentMethod(
		@Json(name = "id")
		val id: String,

		@Json(name = "betrag")
		val amount: Double,

		@Json(name = "authorization_key")
		val authorizationKey: String? = null,

		@Json(name = "feldliste")
		val inputFieldValues: List<InputFieldValue>? = null,

		@Json(name = "device_data")
		val deviceData: String? = null
)
