/*
 * Models a list option of type "Liste" whose value is a List<String> read from "wert". The
 * available choices come from "auswahl", and a flag marks multiple selection. The properties are
 * forwarded to ProductOption<List<String>>, and view defaults to OptionView.DEFAULT when the key
 * is absent.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OptionList(
    @Json(name = "darstellung")
    val displayType: String,
    @Json(name = "auswahl")
    val choiceList: List<ListChoice>,
    @SplitByPipes
    @Json(name = "wert")
    override val value: List<String>,
    @Json(name = "mehrfach_auswahl")
    val isMultiChoiceMode: Boolean,
    @Json(name = "id")
    override val id: String,
    @Json(name = "reload")
    override val changeRequiresReload: Boolean,
    @Json(name = "readonly")
    override val isReadonly: Boolean,
    @Json(name = "pflicht")
    override val isMandatory: Boolean,
    @Json(name = "titel")
    override val title: String,
    @Json(name = "view")
    override val view: OptionView = OptionView.DEFAULT,
    @Json(name = "icon")
    override val icon: String?
) : ProductOption<List<String>>(
    id = id,
    type = "Liste",
    changeRequiresReload = changeRequiresReload,
    isReadonly = isReadonly,
    isMandatory = isMandatory,
    title = title,
    value = value,
    view = view,
    icon = icon
) {

    /**
     * Only the first entry is checked: [] and ["", "a"] both give false, while ["a", ""] gives
     * true. A value of [" "] also counts as having no value.
     */
    override fun hasValue(): Boolean = value.isNotEmpty() && value.first().isNotBlank()

}
