/*
 * Declares a help option whose properties map to JSON keys through the @Json names. Its fields,
 * the literal "Hilfe" and a trailing null are passed up to ProductOption<Unit>.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = true, Moshi uses OptionHelpJsonAdapter for this class. In a Kotlin
 * constructor call, view defaults to OptionView.DEFAULT when omitted.
 */
@JsonClass(generateAdapter = true)
data class OptionHelp(
        @Json(name = "filter")
        val filter: String?,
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
    id,
    "Hilfe",
    changeRequiresReload,
    isReadonly,
    isMandatory,
    title,
    view,
    icon,
    null
)
