/*
 * Reason with id, title and the supportsCustomMessage flag, read from keys id, titel and
 * freitext_eingabe.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class CriteriaReason(

    @Json(name = "id")
    val id: String,

    @Json(name = "titel")
    val title: String,

    @Json(name = "freitext_eingabe")
    val supportsCustomMessage: Boolean

) : Serializable
