/*
 * Maps JSON price codes onto fixed, minimum, estimated and range prices, with UNKNOWN as a further
 * constant.
 */
package eu.syrelio.api.model.order;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = false)
public enum PriceType {
    @Json(name = "")
    UNKNOWN,
    @Json(name = "FIXPREIS")
    FIXED,
    @Json(name = "MINDESTPREIS")
    MINIMUM,
    @Json(name = "GESCHAETZER_PREIS")
    ESTIMATE,
    @Json(name = "PREISRANGE")
    RANGE,
}
