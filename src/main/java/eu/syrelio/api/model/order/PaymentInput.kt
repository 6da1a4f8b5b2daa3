/*
 * Serializable value with optional display text ("anzeigetext") and a required InputField list
 * ("feldliste").
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class PaymentInput(
    @Json(name = "anzeigetext")
    val text: String?,
    @Json(name = "feldliste")
    val fieldList: List<InputField>
): Serializable
