/*
 * Converts OptionValueBoolean to and from a JSON object with the keys "id", "typ" and "wert".
 * fromJson reads the keys in any order into local variables, then checks the two required strings
 * and builds the object. toJson always writes all three keys in that fixed order, and writes null
 * when the value is absent. Both directions share the adapters built once in the constructor.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OptionValueBooleanJsonAdapter(moshi: Moshi) : JsonAdapter<OptionValueBoolean>() {
    /**
     * selectName returns the index in this list (0 id, 1 typ, 2 wert), or -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "typ", "wert")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Looked up with the boxed Boolean type so that a JSON null maps to a null value instead of
     * failing.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "value")

    override fun fromJson(reader: JsonReader): OptionValueBoolean {
        var id: String? = null
        var type: String? = null
        var value: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id", "id", reader
                    )
                }
                1 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type", "typ", reader
                    )
                }
                2 -> {
                    // An explicit null and a missing "wert" both leave value null; a repeated key
                    // overwrites the earlier one.
                    value = nullableBooleanAdapter.fromJson(reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        id ?: throw Util.missingProperty("id", "id", reader)
        type ?: throw Util.missingProperty("type", "typ", reader)
        return OptionValueBoolean(id, type, value)
    }

    override fun toJson(writer: JsonWriter, optionValue: OptionValueBoolean?) {
        if (optionValue == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, optionValue.id)
        writer.name("typ")
        stringAdapter.toJson(writer, optionValue.type)
        writer.name("wert")
        nullableBooleanAdapter.toJson(writer, optionValue.value)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(OptionValueBoolean)"

    }
}
