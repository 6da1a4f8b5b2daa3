/*
 * Moshi adapter for InputFieldValue in which id and wert are both mandatory. Reading collects the
 * two strings and skips unknown keys. It throws a JsonDataException naming the property and the
 * key when either value is JSON null or missing. Writing emits both keys.
 */
package eu.syrelio.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InputFieldValueJsonAdapter(moshi: Moshi) : JsonAdapter<InputFieldValue>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "wert")

    /**
     * The String adapter from Moshi still returns null for a JSON null token, which the checks
     * below catch.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    override fun fromJson(reader: JsonReader): InputFieldValue {
        var id: String? = null
        var value: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null value throws here, and a missing key throws at construction; the two
                    // cases give different messages, and value_ is the property name reported for
                    // wert.
                    id = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    value = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("value_", "wert", reader)
                }
            }
        }
        reader.endObject()
        // Repeated keys keep their last value: {"id":"a","id":"b","wert":"c"} yields id "b".
        return InputFieldValue(
                id ?: throw Util.missingProperty("id", "id", reader),
                value ?: throw Util.missingProperty("value_", "wert", reader))
    }

    override fun toJson(writer: JsonWriter, value: InputFieldValue?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("wert")
        stringAdapter.toJson(writer, value.value)
        writer.endObject()
    }

    /**
     * 37 is the exact length of the returned text: 21 + 15 + 1 characters.
     */
    override fun toString(): String = StringBuilder(37)
            .append("GeneratedJsonAdapter(").append("InputFieldValue").append(')')
            .toString()
}
