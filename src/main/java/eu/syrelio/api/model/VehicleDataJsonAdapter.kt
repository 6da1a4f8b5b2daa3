/*
 * Converts VehicleData values to and from JSON objects with keys "y", "x", "art", "text" and "id".
 * Only the two coordinates are required: fromJson throws if either is null or absent. The three
 * strings pass through as given and stay null when missing or explicitly null. Unknown keys are
 * skipped, and toJson writes all five names in a fixed order.
 */
package eu.syrelio.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VehicleDataJsonAdapter(
        moshi: Moshi
) : JsonAdapter<VehicleData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("y",
            "x", "art", "text", "id")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
            "latitude")
    /**
     * The String adapter accepts JSON null, so the three optional fields share it without a null
     * check.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "type")

    override fun fromJson(reader: JsonReader): VehicleData {
        var latitude: Double? = null
        var longitude: Double? = null
        var type: String? = null
        var text: String? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
                        "y", reader)
                1 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
                        "x", reader)
                // There is no error path here: {"y":1.0,"x":2.0} on its own yields type, text and
                // id all null.
                2 -> type = nullableStringAdapter.fromJson(reader)
                3 -> text = nullableStringAdapter.fromJson(reader)
                4 -> id = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only latitude and longitude can fail here; a missing "y" reports latitude with key y.
        return VehicleData(
                latitude = latitude ?: throw Util.missingProperty("latitude", "y", reader),
                longitude = longitude ?: throw Util.missingProperty("longitude", "x", reader),
                type = type,
                text = text,
                id = id
        )
    }

    override fun toJson(writer: JsonWriter, value: VehicleData?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("y")
        doubleAdapter.toJson(writer, value.latitude)
        writer.name("x")
        doubleAdapter.toJson(writer, value.longitude)
        writer.name("art")
        // A null string goes out as a JSON null, and whether its name stays in the output depends
        // on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value.text)
        writer.name("id")
        nullableStringAdapter.toJson(writer, value.id)
        writer.endObject()
    }

    /**
     * 33 is 21 + 11 + 1 characters of the result.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("VehicleData").append(')')
    }
}
