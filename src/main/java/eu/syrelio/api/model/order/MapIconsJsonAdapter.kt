/*
 * Maps MapIcons to and from a JSON object of five optional string keys, using one nullable String
 * delegate from Moshi. Unlike the InvoiceLine and ListChoice adapters, fromJson never fails on a
 * missing or null key. Every property defaults to null, so {} yields a MapIcons with all five
 * icons null. toJson writes the five keys in a fixed order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MapIconsJsonAdapter(moshi: Moshi) : JsonAdapter<MapIcons>() {
  private val options: JsonReader.Options = JsonReader.Options.of("fahrzeug",
      "abholhaltestelle", "zielhaltestelle", "abholhaltestelle_selected",
      "zielhaltestelle_selected")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "vehicle")

  override fun fromJson(reader: JsonReader): MapIcons {
    reader.beginObject()
    var vehicle: String? = null
    var startStation: String? = null
    var targetStation: String? = null
    var startStationSelected: String? = null
    var targetStationSelected: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is stored as null, and a later duplicate key replaces an earlier
        // value.
        0 -> vehicle = nullableStringAdapter.fromJson(reader)
        1 -> startStation = nullableStringAdapter.fromJson(reader)
        2 -> targetStation = nullableStringAdapter.fromJson(reader)
        3 -> startStationSelected = nullableStringAdapter.fromJson(reader)
        4 -> targetStationSelected = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MapIcons(
        vehicle = vehicle,
        startStation = startStation,
        targetStation = targetStation,
        startStationSelected = startStationSelected,
        targetStationSelected = targetStationSelected
    )
  }

  override fun toJson(writer: JsonWriter, value: MapIcons?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fahrzeug")
    // For a null property, the writer emits a JSON null or drops the key, depending on its
    // serializeNulls setting.
    nullableStringAdapter.toJson(writer, value.vehicle)
    writer.name("abholhaltestelle")
    nullableStringAdapter.toJson(writer, value.startStation)
    writer.name("zielhaltestelle")
    nullableStringAdapter.toJson(writer, value.targetStation)
    writer.name("abholhaltestelle_selected")
    nullableStringAdapter.toJson(writer, value.startStationSelected)
    writer.name("zielhaltestelle_selected")
    nullableStringAdapter.toJson(writer, value.targetStationSelected)
    writer.endObject()
  }

  override fun toString(): String = buildString(30) {
    append("GeneratedJsonAdapter(").append("MapIcons").append(')')
  }
}
