/*
 * Converts a RouteLeg to and from a JSON object with two integer keys, duration and distance. Both
 * values are read and written through the Int adapter that Moshi resolves for the EnvelopeJson
 * qualifier on the field below. Reading collects the values while scanning the object's names and
 * builds RouteLeg only after the closing brace, so an absent or null key throws.
 */
package eu.syrelio.maps.api

import at.norvatix.moshi.converter.envelope.EnvelopeJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class RouteLegJsonAdapter (moshi: Moshi): JsonAdapter<RouteLeg>() {
  private val options: JsonReader.Options = JsonReader.Options.of("duration", "distance")
  /**
   * Types.getFieldJsonQualifierAnnotations looks up this qualifier on the field by its name
   * string, so renaming the field breaks the lookup.
   */
  @EnvelopeJson("value")
  private val intAtEnvelopeJsonAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
      Types.getFieldJsonQualifierAnnotations(RouteLegJsonAdapter::class.java, "intAtEnvelopeJsonAdapter"), "duration")
  override fun fromJson(reader: JsonReader): RouteLeg {
    var duration: Int? = null
    var distance: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index into options: 0 for duration, 1 for distance, and -1 for any
      // other key. A repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> {
          val tmp = intAtEnvelopeJsonAdapter.fromJson(reader)
          if (tmp == null) throw Util.unexpectedNull("duration", "duration", reader)
          duration = tmp
        }
        1 -> {
          val tmp = intAtEnvelopeJsonAdapter.fromJson(reader)
          if (tmp == null) throw Util.unexpectedNull("distance", "distance", reader)
          distance = tmp
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RouteLeg(
        duration ?: throw Util.missingProperty("duration", "duration", reader),
        distance ?: throw Util.missingProperty("distance", "distance", reader)
        )
  }

  override fun toJson(writer: JsonWriter, value_: RouteLeg?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("duration")
    intAtEnvelopeJsonAdapter.toJson(writer, value_.duration)
    writer.name("distance")
    intAtEnvelopeJsonAdapter.toJson(writer, value_.distance)
    writer.endObject()
  }

  override fun toString(): String = StringBuilder(30)
      .append("GeneratedJsonAdapter(").append("RouteLeg").append(')').toString()
}
