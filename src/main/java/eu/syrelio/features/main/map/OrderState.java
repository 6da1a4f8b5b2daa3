/*
 * Order states; each @Json name is the string Moshi reads or writes for that state.
 */
package eu.syrelio.features.main.map;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

/**
 * The state of an order.
 */
@JsonClass(generateAdapter = false)
public enum OrderState {
    @Json(name = "ERLEDIGT") DONE,
    @Json(name = "VORBESTELLUNG") PRE_ORDER,
    @Json(name = "AKTUELL") ACTIVE
}
