package eu.syrelio.api.model.order

import com.squareup.moshi.Json

/**
 * The selected departure of a station schedule; ScheduleConverter writes only its id.
 */
data class OptionValueSchedule(
    @Json(name = "id") override val id: String,
    @Json(name = "wert") val value: StationScheduleDateTime?,
    @Json(name = "typ") override val type: String = OptionItemsFactory.TYPE_STATION_SCHEDULE
) : OptionValue(id, type)
