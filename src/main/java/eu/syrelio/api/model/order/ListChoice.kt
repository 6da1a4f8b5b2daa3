package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A choice in a list.
 */
@JsonClass(generateAdapter = true)
data class ListChoice(

    /**
     * Text to display for this choice.
     */
    @Json(name = "text")
    val text: String,

    /**
     * Value for this choice.
     */
    @Json(name = "id")
    val id: String,

    @Json(name = "kurztext")
    val shortText: String,

    /**
     * Icon for this choice.
     */
    @Json(name = "icon")
    val icon: String

)
