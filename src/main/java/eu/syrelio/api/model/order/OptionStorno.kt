/*
 * Models a product option read from the storno_gruende list plus the shared option keys, and
 * passes the shared fields, the fixed kind string "Storno" and a null last argument up to
 * ProductOption<Unit>. When the view key is absent, view defaults to OptionView.DEFAULT.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OptionStorno(
    @Json(name = "storno_gruende") val reasons: List<CriteriaReason>,
    @Json(name = "id") override val id: String,
    @Json(name = "reload") override val changeRequiresReload: Boolean,
    @Json(name = "readonly") override val isReadonly: Boolean,
    @Json(name = "pflicht") override val isMandatory: Boolean,
    @Json(name = "titel") override val title: String,
    @Json(name = "view") override val view: OptionView = OptionView.DEFAULT,
    @Json(name = "icon") override val icon: String?
) : ProductOption<Unit>(
    id,
    "Storno",
    changeRequiresReload,
    isReadonly,
    isMandatory,
    title,
    view,
    icon,
    null
)
