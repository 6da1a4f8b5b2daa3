/*
 * Converts Station values to and from JSON objects keyed "id", "name", "y" and "x". fromJson fills
 * a nullable local per field while looping over keys and skipping unknown ones, then builds the
 * Station only after the object is closed, so all four keys are required. toJson writes them back
 * in the same order. selectName returns indices in the order of the options table, so that table
 * and the when branches must change together.
 */
package eu.syrelio.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StationJsonAdapter(
        moshi: Moshi
) : JsonAdapter<Station>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "name",
            "y",
            "x")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")
    /**
     * One Double adapter is shared by latitude and longitude.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
            "latitude")

    override fun fromJson(reader: JsonReader): Station {
        var id: String? = null
        var name: String? = null
        var latitude: Double? = null
        var longitude: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Example: {"id":"7","name":"A","y":48.1,"x":11.5,"z":1} matches indices 0 to 3 and
            // skips "z" through -1, and a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                // The String adapter returns null for a JSON null, which is rejected here by
                // unexpectedNull naming both the property and the JSON key.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)
                2 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
                        "y", reader)
                3 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
                        "x", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key absent from the object leaves its local null, so missingProperty reports it; for
        // example, a missing "x" reports longitude with key x.
        return Station(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                latitude = latitude ?: throw Util.missingProperty("latitude", "y", reader),
                longitude = longitude ?: throw Util.missingProperty("longitude", "x", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Station?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("y")
        doubleAdapter.toJson(writer, value.latitude)
        writer.name("x")
        doubleAdapter.toJson(writer, value.longitude)
        writer.endObject()
    }

    /**
     * 29 is 21 + 7 + 1 characters of the result.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Station").append(')')
    }
}
