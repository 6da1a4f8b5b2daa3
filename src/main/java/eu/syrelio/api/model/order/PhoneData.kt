/*
 * Pairs a phone number with its display label, read from the keys anzeige and nummer.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class PhoneData(
    @Json(name = "anzeige")
    val title: String,
    @Json(name = "nummer")
    val number: String
) : Serializable
