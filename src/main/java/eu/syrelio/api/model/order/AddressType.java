/*
 * Maps the JSON address codes "A" and "Z" onto START and DESTINATION.
 */
package eu.syrelio.api.model.order;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = false)
public enum AddressType {
    @Json(name = "A")
    START,
    @Json(name = "Z")
    DESTINATION,
}
