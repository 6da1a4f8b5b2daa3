/*
 * A Moshi adapter that writes a schedule option as a string option, keeping only the chosen
 * value's id, or null when no value is set.
 */
package eu.syrelio.di.app

import com.squareup.moshi.ToJson
import eu.syrelio.api.model.order.OptionValueSchedule
import eu.syrelio.api.model.order.OptionValueString

class ScheduleConverter {
    @ToJson
    fun toJson(option: OptionValueSchedule): OptionValueString {
        return OptionValueString(option.id, option.type, option.value?.id)
    }
}
