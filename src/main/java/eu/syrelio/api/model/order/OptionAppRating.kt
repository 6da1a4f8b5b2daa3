/*
 * Models an order option that carries no value. It has only the shared option fields and passes
 * them to ProductOption<Unit> with the type fixed to "AppBewerten" and a null value.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An absent "view" key falls back to OptionView.DEFAULT; every other field comes straight from the
 * JSON.
 */
@JsonClass(generateAdapter = true)
data class OptionAppRating(
    @Json(name = "id") override val id: String,
    @Json(name = "reload") override val changeRequiresReload: Boolean,
    @Json(name = "readonly") override val isReadonly: Boolean,
    @Json(name = "pflicht") override val isMandatory: Boolean,
    @Json(name = "titel") override val title: String,
    @Json(name = "view") override val view: OptionView = OptionView.DEFAULT,
    @Json(name = "icon") override val icon: String?
) : ProductOption<Unit>(
    id = id,
    changeRequiresReload = changeRequiresReload,
    isReadonly = isReadonly,
    isMandatory = isMandatory,
    title = title,
    view = view,
    type = "AppBewerten",
    icon = icon,
    value = null
)
