/*
 * Converts GoogleRoute to and from JSON with one delegate for the legs and a second,
 * qualifier-aware delegate for the overview polyline. The position delegate is looked up with the
 * qualifier annotations placed on its own backing field, so Moshi picks the adapter registered for
 * List<Position> under EnvelopeJson and Polyline rather than a plain list adapter. Renaming that
 * field without changing the string passed to getFieldJsonQualifierAnnotations breaks the lookup.
 * Both keys are required, and unknown keys are skipped.
 */
package eu.syrelio.maps.api

import at.norvatix.moshi.converter.envelope.EnvelopeJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import eu.syrelio.features.maps.Position

class GoogleRouteJsonAdapter(moshi: Moshi) : JsonAdapter<GoogleRoute>() {
  /**
   * Index 0 is legs and index 1 is overview_polyline, matching the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("legs", "overview_polyline")

  private val listOfRouteLegAdapter: JsonAdapter<List<RouteLeg>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RouteLeg::class.java), emptySet(),
      "routeLegs")

  // Qualifier annotations are read back from this field by name.
  @field:EnvelopeJson("points")
  @field:Polyline
  private val listOfPositionAtEnvelopeJsonAtPolylineAdapter: JsonAdapter<List<Position>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Position::class.java),
      Types.getFieldJsonQualifierAnnotations(GoogleRouteJsonAdapter::class.java,
      "listOfPositionAtEnvelopeJsonAtPolylineAdapter"), "points")

  override fun fromJson(reader: JsonReader): GoogleRoute {
    var routeLegs: List<RouteLeg>? = null
    var points: List<Position>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> routeLegs = listOfRouteLegAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "routeLegs", "legs", reader)
        // The qualified delegate consumes the whole overview_polyline value; a JSON null here
        // throws rather than giving an empty list.
        1 -> points = listOfPositionAtEnvelopeJsonAtPolylineAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("points", "overview_polyline", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GoogleRoute(
        routeLegs = routeLegs ?: throw Util.missingProperty("routeLegs", "legs", reader),
        points = points ?: throw Util.missingProperty("points", "overview_polyline", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: GoogleRoute?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("legs")
    listOfRouteLegAdapter.toJson(writer, value.routeLegs)
    writer.name("overview_polyline")
    // Output goes through the same qualified delegate, so points are written in whatever form that
    // adapter produces.
    listOfPositionAtEnvelopeJsonAtPolylineAdapter.toJson(writer, value.points)
    writer.endObject()
  }

  /**
   * The capacity of 33 is exact: a 21-character prefix, 11 for GoogleRoute and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("GoogleRoute").append(')')
  }
}
