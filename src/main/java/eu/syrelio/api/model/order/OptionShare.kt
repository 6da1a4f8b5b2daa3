/*
 * Declares a share option with an image, a link and text, mapped to JSON keys, and has Moshi
 * generate its adapter from the annotation.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * When the view key is absent, view falls back to OptionView.DEFAULT. The base class receives a
 * fixed type string and null as its last argument.
 */
@JsonClass(generateAdapter = true)
data class OptionShare(
    @Json(name = "bild") val image: String,
    @Json(name = "link") val link: String,
    @Json(name = "text") val text: String,
    @Json(name = "id") override val id: String,
    @Json(name = "reload") override val changeRequiresReload: Boolean,
    @Json(name = "readonly") override val isReadonly: Boolean,
    @Json(name = "pflicht") override val isMandatory: Boolean,
    @Json(name = "titel") override val title: String,
    @Json(name = "view") override val view: OptionView = OptionView.DEFAULT,
    @Json(name = "icon") override val icon: String?
) : ProductOption<Unit>(
    id, "FahrtTeilen", changeRequiresReload, isReadonly, isMandatory, title, view, icon, null
)
