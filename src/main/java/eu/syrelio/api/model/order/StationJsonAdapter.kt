/*
 * Reads and writes Station as a JSON object keyed id, name, place_id, label, y and x. fromJson
 * matches names through the options table, stores each value in a local and skips unknown keys.
 * Once the object is closed, it requires name, y and x and leaves the other three nullable. Two
 * String adapters from the Moshi instance cover all six fields: the nullable one for id, place_id
 * and label, the non-null one for name, y and x. toJson emits all six keys in the table's order
 * and rejects a null Station.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Station>() {
    /**
     * Table order fixes the branch numbers in fromJson: 4 is y, stored as latitude, and 5 is x,
     * stored as longitude, so swapping these entries would swap the coordinates.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "place_id",
    "label", "y", "x")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "stationId")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "stationName")

    override fun fromJson(reader: JsonReader): Station {
        reader.beginObject()
        // Locals start null; a key given twice keeps its last value.
        var stationId: String? = null
        var stationName: String? = null
        var placeId: String? = null
        var label: String? = null
        var latitude: String? = null
        var longitude: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // For nullable keys, an explicit null and an absent key both leave the field
                    // null.
                    stationId = nullableStringAdapter.fromJson(reader)
                }

                1 -> {
                    stationName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stationName",
                    "name", reader)
                }

                2 -> {
                    placeId = nullableStringAdapter.fromJson(reader)
                }

                3 -> {
                    label = nullableStringAdapter.fromJson(reader)
                }

                4 -> {
                    // An explicit null for y fails here, whereas a missing y fails only when the
                    // Station is built.
                    latitude = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
                    "y", reader)
                }

                5 -> {
                    longitude = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
                    "x", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"name":"A","y":"1"} reaches this point with longitude still null and
        // throws missingProperty for longitude, naming JSON key x.
        return Station(
            stationId = stationId,
            stationName = stationName ?: throw Util.missingProperty("stationName", "name", reader),
            placeId = placeId,
            label = label,
            latitude = latitude ?: throw Util.missingProperty("latitude", "y", reader),
            longitude = longitude ?: throw Util.missingProperty("longitude", "x", reader)
        )
    }

    override fun toJson(writer: JsonWriter, station: Station?) {
        // Only non-null values are written; wrap this adapter with nullSafe() to allow a null
        // Station.
        if (station == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, station.stationId)
        writer.name("name")
        stringAdapter.toJson(writer, station.stationName)
        writer.name("place_id")
        nullableStringAdapter.toJson(writer, station.placeId)
        writer.name("label")
        nullableStringAdapter.toJson(writer, station.label)
        // latitude goes back out under y and longitude under x, mirroring fromJson.
        writer.name("y")
        stringAdapter.toJson(writer, station.latitude)
        writer.name("x")
        stringAdapter.toJson(writer, station.longitude)
        writer.endObject()
    }

    /**
     * 29 = 21 for "GeneratedJsonAdapter(" + 7 for "Station" + 1 for ")".
     */
    override fun toString(): String = buildString(29) {
            append("GeneratedJsonAdapter(").append("Station").append(')')
    }
}
