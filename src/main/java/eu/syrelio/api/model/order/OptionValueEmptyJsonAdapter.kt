/*
 * Converts OptionValueEmpty to and from a JSON object that holds only "id" and "typ". fromJson
 * accepts the keys in any order, ignores unknown keys, and fails when either string is missing or
 * null. toJson writes both keys in a fixed order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OptionValueEmptyJsonAdapter(moshi: Moshi) : JsonAdapter<OptionValueEmpty>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "typ")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    override fun fromJson(reader: JsonReader): OptionValueEmpty {
        var id: String? = null
        var type: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a required string throws at once, rather than
                    // waiting for the missing-property check.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id", "id", reader
                    )
                }
                1 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type", "typ", reader
                    )
                }
                -1 -> {
                    // For an unknown key, skipName and skipValue drop the whole pair, including
                    // nested objects or arrays.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checked after endObject, so the whole object has already been consumed; the elvis throw
        // also smart-casts id and type to non-null for the constructor call.
        id ?: throw Util.missingProperty("id", "id", reader)
        type ?: throw Util.missingProperty("type", "typ", reader)
        return OptionValueEmpty(id, type)
    }

    override fun toJson(writer: JsonWriter, empty: OptionValueEmpty?) {
        if (empty == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, empty.id)
        writer.name("typ")
        stringAdapter.toJson(writer, empty.type)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(OptionValueEmpty)"

    }
}
