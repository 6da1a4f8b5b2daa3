/*
 * Converts Geometry to and from a JSON object whose only field is location. The nested value is
 * read and written by the Location adapter that Moshi supplies. An explicit null or a missing
 * location throws, and other keys are skipped.
 */
package eu.syrelio.maps.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GeometryJsonAdapter(moshi: Moshi) : JsonAdapter<Geometry>() {
    private val options: JsonReader.Options = JsonReader.Options.of("location")

    /**
     * Moshi resolves this adapter once, when the constructor runs, and every call reuses it.
     */
    private val locationAdapter: JsonAdapter<Location> = moshi.adapter(Location::class.java, emptySet(), "location")

    override fun fromJson(reader: JsonReader): Geometry {
        reader.beginObject()
        var location: Location? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    // Unknown keys and their values are skipped without being parsed.
                    reader.skipValue()
                }
                0 -> location = locationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("location", "location", reader)
            }
        }
        reader.endObject()
        // This check runs after endObject, so a missing location is reported only once the object
        // has been fully read.
        return Geometry(
                location = location ?: throw Util.missingProperty("location", "location", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Geometry?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("location")
        locationAdapter.toJson(writer, value.location)
        writer.endObject()
    }

    override fun toString(): String {
        // The length is 30: 21 for "GeneratedJsonAdapter(", 8 for Geometry and 1 for the closing
        // parenthesis.
        return buildString(30) {
            append("GeneratedJsonAdapter(")
            append("Geometry")
            append(')')
        }
    }
}
