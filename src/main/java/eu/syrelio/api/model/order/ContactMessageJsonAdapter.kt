/*
 * Reads and writes ContactMessage as a JSON object with the keys id and titel. fromJson collects
 * each matched value into a local and builds the message only after the closing brace, so an
 * absent key and a JSON null both fail with Moshi errors. toJson writes both keys, in the same
 * order, through one shared string adapter.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ContactMessageJsonAdapter(moshi: Moshi) : JsonAdapter<ContactMessage>() {

    private val options: JsonReader.Options = JsonReader.Options.of("id", "titel")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    override fun fromJson(reader: JsonReader): ContactMessage {
        var id: String? = null
        var title: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Results index the options list, so 0 is id and 1 is titel; a key repeated in the
            // input overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "titel", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ContactMessage(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            title = title ?: throw Util.missingProperty("title", "titel", reader)
        )
    }

    override fun toJson(writer: JsonWriter, message: ContactMessage?) {
        if (message == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, message.id)
        writer.name("titel")
        stringAdapter.toJson(writer, message.title)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 36 is the exact length of GeneratedJsonAdapter(ContactMessage).
        return buildString(36) {
            append("GeneratedJsonAdapter(")
            append("ContactMessage")
            append(')')
        }
    }
}
