/*
 * Carries a required availability flag from key moeglich and an optional text from key text.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class StationAddressInputOptions(
    @Json(name = "moeglich") val available: Boolean,
    @Json(name = "text") val title: String?
) : Serializable
