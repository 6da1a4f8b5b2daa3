/*
 * Moshi converts LocalDateTime and LocalDate through these annotated methods. It uses the seconds
 * pattern only where the WithSeconds qualifier is present.
 */
package eu.syrelio.api.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * The backend's dates: "2024-05-17", times as "2024-05-17 14:30", and with [WithSeconds] as
 * "2024-05-17 14:30:15".
 */
class DateTimeAdapter {

    @FromJson
    fun localDateTimeFromJson(text: String): LocalDateTime = LocalDateTime.parse(text, DATE_TIME)

    @ToJson
    fun localDateTimeToJson(value: LocalDateTime): String = DATE_TIME.format(value)

    /**
     * Without WithSeconds the minute pattern applies: parsing "2024-05-17 14:30:15" fails, and
     * writing 14:30:15 gives "2024-05-17 14:30", which drops the seconds.
     */
    @FromJson
    @WithSeconds
    fun withSecondsFromJson(text: String): LocalDateTime = LocalDateTime.parse(text, DATE_TIME_SECONDS)

    @ToJson
    fun withSecondsToJson(@WithSeconds value: LocalDateTime): String = DATE_TIME_SECONDS.format(value)

    @FromJson
    fun localDateFromJson(text: String): LocalDate = LocalDate.parse(text, DateTimeFormatter.ISO_LOCAL_DATE)

    @ToJson
    fun localDateToJson(value: LocalDate): String = DateTimeFormatter.ISO_LOCAL_DATE.format(value)

    companion object {
        // HH is the 00 to 23 hour; formatters are immutable, so one instance serves every call.
        private val DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
        private val DATE_TIME_SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    }
}
