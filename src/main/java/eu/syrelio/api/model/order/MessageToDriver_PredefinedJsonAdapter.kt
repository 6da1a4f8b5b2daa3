/*
 * Converts MessageToDriver.Predefined to and from a JSON object whose one key, nachricht_id, holds
 * the id. fromJson reads that key with the shared string adapter, skips any other key, and builds
 * the value after endObject. toJson writes the same key back.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MessageToDriver_PredefinedJsonAdapter(moshi: Moshi) : JsonAdapter<MessageToDriver.Predefined>() {
    /**
     * selectName returns 0 for nachricht_id and -1 for anything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("nachricht_id")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "id")

    override fun toString(): String {
        // Capacity 48 matches the result exactly: a 21-character prefix, a 26-character type name
        // and one parenthesis.
        val result = StringBuilder(48)
        result.append("GeneratedJsonAdapter(").append("MessageToDriver.Predefined").append(')')
        return result.toString()
    }

    override fun fromJson(reader: JsonReader): MessageToDriver.Predefined {
        reader.beginObject()
        var id: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null value fails at once, an absent key fails at construction, and a duplicate
                // key leaves the last value.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "nachricht_id", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MessageToDriver.Predefined(id
            ?: throw Util.missingProperty("id", "nachricht_id", reader))
    }

    override fun toJson(writer: JsonWriter, value: MessageToDriver.Predefined?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("nachricht_id")
        stringAdapter.toJson(writer, value.id)
        writer.endObject()
    }
}
