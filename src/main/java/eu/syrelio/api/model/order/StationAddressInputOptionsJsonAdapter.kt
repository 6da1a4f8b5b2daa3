/*
 * Reads and writes StationAddressInputOptions as a JSON object with the keys moeglich and text.
 * fromJson collects both values in any key order and skips unknown keys, then requires that
 * moeglich was seen. toJson writes both keys in a fixed order and rejects a null object.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StationAddressInputOptionsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StationAddressInputOptions>() {
    /**
     * Position 0 is moeglich and position 1 is text; fromJson branches on these indices.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("moeglich", "text")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java, emptySet(), "available")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "title")

    override fun fromJson(reader: JsonReader): StationAddressInputOptions {
        reader.beginObject()
        var available: Boolean? = null
        var title: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null for moeglich fails immediately, while a missing moeglich
                    // fails only after endObject; for example, {"text":"x"} throws
                    // missingProperty.
                    available = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("available", "moeglich", reader)
                }

                1 -> {
                    // text may be null or absent; both yield a null title.
                    title = nullableStringAdapter.fromJson(reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return StationAddressInputOptions(
            available = available ?: throw Util.missingProperty("available", "moeglich", reader),
            title = title
        )
    }

    /**
     * The parameter is named options and shadows the options field inside this method; only the
     * writer and this object are used here.
     */
    override fun toJson(writer: JsonWriter, options: StationAddressInputOptions?) {
        if (options == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("moeglich")
        booleanAdapter.toJson(writer, options.available)
        writer.name("text")
        nullableStringAdapter.toJson(writer, options.title)
        writer.endObject()
    }

    /**
     * 48 = 21 for "GeneratedJsonAdapter(" + 26 for "StationAddressInputOptions" + 1 for ")".
     */
    override fun toString(): String = buildString(48) {
            append("GeneratedJsonAdapter(").append("StationAddressInputOptions").append(')')
    }
}
