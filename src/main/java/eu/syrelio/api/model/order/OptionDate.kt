/*
 * Models a date-time product option whose value is a LocalDateTime, with each property bound to a
 * JSON key by @Json and the Moshi adapter generated from the class.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import eu.syrelio.api.adapter.WithSeconds
import org.threeten.bp.LocalDateTime

/**
 * The supertype receives "Date" as a fixed tag and selectedDate as its value. Because view has a
 * Kotlin default, a missing "view" key yields OptionView.DEFAULT.
 */
@JsonClass(generateAdapter = true)
data class OptionDate(
    @Json(name = "adress_art")
    val addressType: AddressType,

    @Json(name = "wert")
    @WithSeconds
    val selectedDate: LocalDateTime?,

    @Json(name = "minuten_schritte")
    val stepSizeMinutes: Int,

    @Json(name = "min_minuten")
    val earliestDateAfterMinutes: Int,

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
    override val icon: String?,
) : ProductOption<LocalDateTime?>(id,
    "Date",
    changeRequiresReload,
    isReadonly,
    isMandatory,
    title,
    view,
    icon,
    selectedDate
)
