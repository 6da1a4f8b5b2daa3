/*
 * Holds a phone number's country code and number, read from "vorwahl" and "nummer", and joins them
 * with one space.
 */
package eu.syrelio.api.model.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserPhoneNumber(
    @Json(name = "vorwahl") val countryCode: String,
    @Json(name = "nummer") val number: String
) {
    val formattedNumber: String
        get() = "$countryCode $number"
}
