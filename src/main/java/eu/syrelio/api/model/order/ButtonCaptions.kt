/*
 * Carries two optional caption texts and a required color, whose JSON value is qualified by
 * @HexColor.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import eu.syrelio.api.model.HexColor

@JsonClass(generateAdapter = true)
data class ButtonCaptions(
    @Json(name = "startseite")
    val home: String?,
    @Json(name = "weitere")
    val more: String?,
    @HexColor
    @Json(name = "farbe")
    val color: Int
)
