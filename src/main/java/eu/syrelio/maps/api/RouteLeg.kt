package eu.syrelio.maps.api

import at.norvatix.moshi.converter.envelope.EnvelopeJson
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One leg of a Google route: seconds and metres, each read from the "value" of its object.
 */
@JsonClass(generateAdapter = true)
class RouteLeg(
        @Json(name = "duration") @EnvelopeJson("value") val duration: Int,
        @Json(name = "distance") @EnvelopeJson("value") val distance: Int
)
