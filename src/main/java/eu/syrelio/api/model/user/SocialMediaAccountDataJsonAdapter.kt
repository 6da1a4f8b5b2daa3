/*
 * Converts SocialMediaAccountData to and from a JSON object with the keys "id" and "typ", using
 * one shared String adapter for both fields. fromJson collects the fields into locals, skips
 * unknown keys, and builds the object only after endObject. It fails if either key is absent or
 * null, and toJson rejects a null value.
 */
package eu.syrelio.api.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SocialMediaAccountDataJsonAdapter(moshi: Moshi) : JsonAdapter<SocialMediaAccountData>() {
    /**
     * Each name's position in this list is the index selectName returns: 0 for "id", 1 for "typ"
     * and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "typ")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    override fun toString(): String = buildString(44) { append("GeneratedJsonAdapter(").append("SocialMediaAccountData").append(')') }

    @Throws(JsonDataException::class)
    override fun fromJson(reader: JsonReader): SocialMediaAccountData {
        var id: String? = null
        var type: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key repeats, the later value overwrites the earlier one.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "typ", reader)
                -1 -> {
                    // Unknown name: skip both the name and its value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // For input such as {"id":"x"}, this throws a missing-property error naming "type" with
        // the JSON name "typ".
        return SocialMediaAccountData(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            type = type ?: throw Util.missingProperty("type", "typ", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SocialMediaAccountData?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("typ")
        stringAdapter.toJson(writer, value.type)
        writer.endObject()
    }
}
