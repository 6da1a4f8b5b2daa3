/*
 * Converts MessageToDriver.Custom to and from a JSON object whose one key, nachrichten_text, holds
 * the message. fromJson reads that key with the shared string adapter, skips any other key, and
 * builds the value after endObject. toJson writes the same key back.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MessageToDriver_CustomJsonAdapter(moshi: Moshi) : JsonAdapter<MessageToDriver.Custom>() {
    /**
     * selectName returns 0 for nachrichten_text and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("nachrichten_text")

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    override fun toString(): String {
        // Capacity 44 is the exact result length: a 21-character prefix, a 22-character type name
        // and a closing parenthesis.
        val result = StringBuilder(44)
        result.append("GeneratedJsonAdapter(").append("MessageToDriver.Custom").append(')')
        return result.toString()
    }

    override fun fromJson(reader: JsonReader): MessageToDriver.Custom {
        reader.beginObject()
        var message: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws here, an absent key throws missingProperty after
                // the object closes, and a repeated key keeps its last value.
                0 -> message = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("message", "nachrichten_text", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MessageToDriver.Custom(message
            ?: throw Util.missingProperty("message", "nachrichten_text", reader))
    }

    override fun toJson(writer: JsonWriter, value: MessageToDriver.Custom?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("nachrichten_text")
        stringAdapter.toJson(writer, value.message)
        writer.endObject()
    }
}
