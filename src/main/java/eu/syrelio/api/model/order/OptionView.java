/*
 * Maps the JSON view names "Standard" and "Assistant" onto DEFAULT and STEP.
 */
package eu.syrelio.api.model.order;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = false)
public enum OptionView {
    @Json(name = "Standard")
    DEFAULT,
    @Json(name = "Assistant")
    STEP,
}
