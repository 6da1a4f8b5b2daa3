/*
 * Maps the three JSON appointment codes onto NOW, START_TIME and TARGET_TIME, matched by their
 * @Json names.
 */
package eu.syrelio.api.model.order;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = false)
public enum AppointmentType {
    @Json(name = "SOFORT_BESTELLUNG")
    NOW,
    @Json(name = "ABFAHRT_TERMIN")
    START_TIME,
    @Json(name = "ZIEL_TERMIN")
    TARGET_TIME,
}
