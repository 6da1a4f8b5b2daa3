/*
 * Converts Location to and from a JSON object with the number keys lat and lng, both required. A
 * single Double delegate serves both coordinates, and fromJson passes them to the Location
 * constructor by position, latitude first.
 */
package eu.syrelio.maps.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LocationJsonAdapter(moshi: Moshi) : JsonAdapter<Location>() {
  private val options: JsonReader.Options = JsonReader.Options.of("lat", "lng")

  /**
   * This one delegate is reused for lng as well as lat.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "lat")

  override fun fromJson(reader: JsonReader): Location {
    var latitude: Double? = null
    var longitude: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lat",
            "lat", reader)
        // A null lng throws at once, while a missing one throws after endObject; for example,
        // {"lat": 1.5} ends with longitude still null.
        1 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lng",
            "lng", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Location(
        latitude ?: throw Util.missingProperty("lat", "lat", reader),
        longitude ?: throw Util.missingProperty("lng", "lng", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Location?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("lat")
    doubleAdapter.toJson(writer, value.latitude)
    writer.name("lng")
    doubleAdapter.toJson(writer, value.longitude)
    writer.endObject()
  }

  /**
   * The capacity of 30 is 21 for the prefix, 8 for Location and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Location").append(')')
  }
}
