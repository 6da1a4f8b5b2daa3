/*
 * Holds one address part read by Moshi from the JSON keys long_name, short_name and types.
 */
package eu.syrelio.maps.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AddressComponent(
        @Json(name = "long_name") val longName: String,
        @Json(name = "short_name") val shortName: String,
        @Json(name = "types") val types: List<String>
)
