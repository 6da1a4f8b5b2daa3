/*
 * Holds an id, a value of type T and an optional type string, stored under the keys id, wert and
 * typ.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Value<out T>(
    @Json(name = "id")
    val id: String,

    @Json(name = "wert")
    val value: T,

    @Json(name = "typ")
    val type: String?
)
