/*
 * Id and title of a contact message, read from JSON keys id and titel.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContactMessage(

    @Json(name = "id")
    var id: String,

    @Json(name = "titel")
    var title: String

)
