package eu.syrelio.api.model.signup

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Amazon login request
 *
 * @param customerId Amazon Customer id
 * @param token Amazon token
 * @param email Amazon email address
 */
@JsonClass(generateAdapter = true)
data class AmazonLoginRequest(
    @Json(name = "customer_id") val customerId: String,
    @Json(name = "token") val token: String,
    @Json(name = "email") val email: String,
)
