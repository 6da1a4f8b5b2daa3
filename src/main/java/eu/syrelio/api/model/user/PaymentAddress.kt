package eu.syrelio.api.model.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Payment address
 *
 * @property firstName First name
 * @property lastName Last name
 * @property companyName Company name
 * @property street Street
 * @property streetNumber Street number
 * @property zip ZIP Code
 * @property city City
 * @property country ISO 3166-1 alpha-2 encoded name of country
 */
@JsonClass(generateAdapter = true)
data class PaymentAddress(
    @Json(name = "vorname") val firstName: String?,
    @Json(name = "name") val lastName: String?,
    @Json(name = "firmenname") val companyName: String?,
    @Json(name = "strasse_name") val street: String?,
    @Json(name = "hausnummer") val streetNumber: String?,
    @Json(name = "plz") val zip: String?,
    @Json(name = "ort_name") val city: String?,
    @Json(name = "staat_isoalpha2") val country: String?,
) {

    /**
     * Zip code followed by city
     */
    val zipAndCity: String
        get() = buildString {
            // Null or blank parts are dropped, and the space goes in only when both parts remain.
            // "12345" and "Town" give "12345 Town", a null zip gives "Town", and both blank give
            // "".
            if (!zip.isNullOrBlank()) {
                append(zip)
            }
            if (!city.isNullOrBlank()) {
                if (isNotEmpty()) append(" ")
                append(city)
            }
        }

    /**
     * Street followed by street number
     */
    val streetAndNumber: String
        get() = buildString {
            // Same rule as zipAndCity: "Main St" and "5" give "Main St 5".
            if (!street.isNullOrBlank()) {
                append(street)
            }
            if (!streetNumber.isNullOrBlank()) {
                if (isNotEmpty()) append(" ")
                append(streetNumber)
            }
        }

    companion object
}
