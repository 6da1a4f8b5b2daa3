/*
 * Reads and writes a Coordinate as a JSON object in which latitude travels under y and longitude
 * under x. fromJson gathers both doubles in locals while scanning the object, then passes them to
 * the constructor in latitude-then-longitude order; a missing key or a JSON null fails with a
 * Moshi error. toJson emits y before x through one shared double adapter.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CoordinateJsonAdapter(moshi: Moshi) : JsonAdapter<Coordinate>() {

    /**
     * Order matters: selectName returns 0 for y (latitude) and 1 for x (longitude).
     */
    private val options: JsonReader.Options = JsonReader.Options.of("y", "x")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "latitude")
    override fun fromJson(reader: JsonReader): Coordinate {
        var latitude: Double? = null
        var longitude: Double? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> latitude =
                    doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude", "y", reader)
                1 -> longitude =
                    doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude", "x", reader)
                -1 -> {
                    // An unrecognized name is skipped together with its whole value, nested
                    // content included, so extra fields do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Coordinate(
            latitude ?: throw Util.missingProperty("latitude", "y", reader),
            longitude ?: throw Util.missingProperty("longitude", "x", reader)
        )
    }

    override fun toJson(writer: JsonWriter, coordinate: Coordinate?) {
        if (coordinate == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("y")
        doubleAdapter.toJson(writer, coordinate.latitude)
        writer.name("x")
        doubleAdapter.toJson(writer, coordinate.longitude)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(32) {
            append("GeneratedJsonAdapter(")
            append("Coordinate")
            append(')')
        }
    }
}
