package eu.syrelio.api.model.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Which parts of the app ask for the user's password ("passwort_erforderlich").
 */
@JsonClass(generateAdapter = true)
data class PasswordOptions(
    @Json(name = "zahlung") val isPaymentPasswordUsed: Boolean,
    @Json(name = "fahrten") val isHistoryPasswordUsed: Boolean
) : Serializable
