package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A new order request.
 *
 * @param productID The product ID.
 * @param optionData The option data for this new order.
 * @param attributedAppId The attributed app ID from a deep link, if any.
 */
@JsonClass(generateAdapter = true)
data class NewOrder(
    @Json(name = "product_id")
    val productID: String,
    @Json(name = "eingaben")
    val optionData: List<OptionValue>,
    @Json(name = "deeplink_app_id")
    val attributedAppId: String? = null,
)
