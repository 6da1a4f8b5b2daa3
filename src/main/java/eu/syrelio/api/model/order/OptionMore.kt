/*
 * Describes an option that nests further product options under "optionen", read and written
 * through a generated Moshi adapter, and passes its fields to ProductOption with the fixed string
 * "Weitere" and a trailing null.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A missing "view" key leaves view at OptionView.DEFAULT, and icon may be null.
 */
@JsonClass(generateAdapter = true)
data class OptionMore(
    @Json(name = "optionen")
    val moreOptions: List<ProductOption<*>>,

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

) : ProductOption<Unit>(id, "Weitere", changeRequiresReload, isReadonly, isMandatory,
    title, view, icon, null)
