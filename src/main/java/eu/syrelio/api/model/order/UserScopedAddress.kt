/*
 * Describes an address tied to a user. It combines street and locality parts, a station and
 * schedule reference, a place id, contact details and coordinates, and binds each one to a German
 * or short JSON key. Every property is nullable except the two coordinates, so the JSON must
 * supply y, read as latitude, and x, read as longitude. Only label and text can be reassigned
 * after decoding.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserScopedAddress(
    @Json(name = "hausnummer_ecke") val streetNumber: String?,
    @Json(name = "ort_name") val localityLong: String?,
    @Json(name = "ort_ortname") val locality: String?,
    @Json(name = "ort_plz") val zip: String?,
    @Json(name = "ort_staat") val country: String?,
    @Json(name = "ort_staat_isoalpha2") val countryIso: String?,
    @Json(name = "strasse_name") val streetName: String?,
    @Json(name = "haltestellen_id") val stationId: String?,
    @Json(name = "haltestellen_name") val stationName: String?,
    @Json(name = "haltestellenzeit_id") val stationScheduleId: String?,
    @Json(name = "place_id") val placeId: String?,
    @Json(name = "label") var label: String?,
    @Json(name = "text") var text: String?,
    @Json(name = "y") val latitude: Double,
    @Json(name = "x") val longitude: Double,
    @Json(name = "kunde_name") val customerName: String?,
    @Json(name = "telefonnummer") val phoneNumber: String?
)
