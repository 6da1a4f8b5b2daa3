/*
 * Describes a station schedule option whose JSON keys are mapped to properties by the @Json names,
 * and Moshi builds its adapter from the @JsonClass annotation. The chosen StationScheduleDateTime
 * from "wert" becomes the option value passed to ProductOption, together with the fixed type
 * string "StationSchedule".
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.threeten.bp.LocalDate

/**
 * Only view has a default, so a missing "view" key yields OptionView.DEFAULT.
 */
@JsonClass(generateAdapter = true)
data class OptionStationSchedule(
        @Json(name = "min_datum") val minDate: LocalDate?,
        @Json(name = "max_datum") val maxDate: LocalDate?,
        @Json(name = "placeholder") val placeholders: List<String>?,
        @Json(name = "adress_art") val addressType: AddressType,
        @Json(name = "wert") val selectedDateTime: StationScheduleDateTime?,
        @Json(name = "id") override val id: String,
        @Json(name = "reload") override val changeRequiresReload: Boolean,
        @Json(name = "readonly") override val isReadonly: Boolean,
        @Json(name = "pflicht") override val isMandatory: Boolean,
        @Json(name = "titel") override val title: String,
        @Json(name = "view") override val view: OptionView = OptionView.DEFAULT,
        @Json(name = "icon") override val icon: String?)
    : ProductOption<StationScheduleDateTime>(id, "StationSchedule", changeRequiresReload, isReadonly, isMandatory, title,
        view, icon, selectedDateTime)
