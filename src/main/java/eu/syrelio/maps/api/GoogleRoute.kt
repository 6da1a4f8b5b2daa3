/*
 * Declares one route as its legs plus the overview polyline, whose points are read through the
 * Polyline and EnvelopeJson("points") qualifiers.
 */
package eu.syrelio.maps.api

import at.norvatix.moshi.converter.envelope.EnvelopeJson
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import eu.syrelio.features.maps.Position

@JsonClass(generateAdapter = true)
class GoogleRoute(
        @Json(name = "legs") val routeLegs: List<RouteLeg>,
        @Polyline
        @Json(name = "overview_polyline") @EnvelopeJson("points") val points: List<Position>
)
