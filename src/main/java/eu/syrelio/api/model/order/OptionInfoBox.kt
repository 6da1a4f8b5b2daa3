/*
 * Holds an informational option of type "Infobox" that carries no value: it passes null as the
 * value to ProductOption<Unit>. Moshi maps the German JSON keys onto the properties. text, format
 * and importance stay private and are read back through the getter methods. view falls back to
 * OptionView.DEFAULT when the key is absent.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OptionInfoBox(
    @Json(name = "text")
    private val text: String,
    @Json(name = "format")
    private val format: String?,
    @Json(name = "wichtigkeit")
    private val importance: String,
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
) : ProductOption<Unit>(
    id = id,
    type = "Infobox",
    changeRequiresReload = changeRequiresReload,
    isReadonly = isReadonly,
    isMandatory = isMandatory,
    title = title,
    view = view,
    icon = icon,
    value = null
) {

    /**
     * Known importance codes. The importance property itself is an unchecked String, so any other
     * code is accepted as it stands.
     */
    companion object {
        const val IMPORTANCE_INFO = "INFO"
        const val IMPORTANCE_WARNING = "WARN"
        const val IMPORTANCE_ERROR = "ERROR"
    }

    fun getFormat(): String? {
        return format
    }

    fun getImportance(): String {
        return importance
    }

    fun getText(): String {
        return text
    }

}
