package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * "wert" is read with the SplitByPipes qualifier, so that qualifier's adapter decides how it
 * becomes the List<String> passed to ProductOption. A missing "view" falls back to
 * OptionView.DEFAULT.
 */
@JsonClass(generateAdapter = true)
data class OptionList(
    @Json(name = "darstellung")
    private val displayType: String,
    @Json(name = "auswahl")
    private val choiceList: List<ListChoice>,
    @SplitByPipes
    @Json(name = "wert")
    private val value: List<String>,
    @Json(name = "mehrfach_auswahl")
    private val multiChoiceMode: Boolean,
    @Json(name = "id")
    private val id: String,
    @Json(name = "reload")
    private val changeRequiresReload: Boolean,
    @Json(name = "readonly")
    private val isReadonly: Boolean,
    @Json(name = "pflicht")
    private val isMandatory: Boolean,
    @Json(name = "titel")
    private val title: String,
    @Json(name = "view")
    private val view: OptionView = OptionView.DEFAULT,
    @Json(name = "icon")
    private val icon: String?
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

    fun getChoiceList(): List<ListChoice> {
        return choiceList
    }

    override fun getChangeRequiresReload(): Boolean = changeRequiresReload

    override fun getIcon(): String? = icon

    override fun getId(): String = id

    override fun getTitle(): String = title

    override fun getValue(): List<String> = value

    override fun getView(): OptionView = view

    /**
     * Only the first entry is checked. An empty list or a blank first entry counts as no value,
     * even if later entries are non-blank.
     */
    override fun hasValue(): Boolean = value.isNotEmpty() && value.first().isNotBlank()

    override fun isMandatory(): Boolean = isMandatory

    override fun isReadonly(): Boolean = isReadonly

    fun getDisplayType(): String {
        return displayType
    }

    fun isMultiChoiceMode(): Boolean {
        return multiChoiceMode
    }
}
