/*
 * Models a checkbox product option read from JSON with German wire names, handing the shared
 * option fields to ProductOption together with a fixed Checkbox type tag and the checked flag as
 * its Boolean value.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OptionCheckbox(
    @Json(name = "wert") val checked: Boolean,
    @Json(name = "id") override val id: String,
    @Json(name = "reload") override val changeRequiresReload: Boolean,
    @Json(name = "readonly") override val isReadonly: Boolean,
    @Json(name = "pflicht") override val isMandatory: Boolean,
    @Json(name = "titel") override val title: String,
    @Json(name = "view") override val view: OptionView = OptionView.DEFAULT,
    @Json(name = "icon") override val icon: String?
) : ProductOption<Boolean>(
    id = id,
    type = "Checkbox",
    changeRequiresReload = changeRequiresReload,
    isReadonly = isReadonly,
    isMandatory = isMandatory,
    title = title,
    view = view,
    icon = icon,
    value = checked
) {

    /**
     * An unchecked box therefore counts as having no value.
     */
    override fun hasValue(): Boolean = checked
}
