package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Value of a payment option: the id of the selected payment method. */
@JsonClass(generateAdapter = true)
data class OptionPaymentValue(
    @Json(name = "paymentmethod_id")
    val paymentMethodID: String
)
