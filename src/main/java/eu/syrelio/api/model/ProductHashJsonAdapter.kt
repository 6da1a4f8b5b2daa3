/*
 * Converts ProductHash values to and from a JSON object whose single key is "producthash", mapped
 * to the hash property. fromJson reads keys through the prebuilt options table, keeps the last
 * value seen for that key and skips every other key. toJson writes the one key back.
 */
package eu.syrelio.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProductHashJsonAdapter(
        moshi: Moshi
) : JsonAdapter<ProductHash>() {
    private val options: JsonReader.Options = JsonReader.Options.of("producthash")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "hash")

    override fun fromJson(reader: JsonReader): ProductHash {
        var hash: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null fails here at once, while a key that never appears is caught only
                // after the loop ends.
                0 -> hash = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hash", "producthash",
                        reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProductHash(
                hash = hash ?: throw Util.missingProperty("hash", "producthash", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ProductHash?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("producthash")
        stringAdapter.toJson(writer, value.hash)
        writer.endObject()
    }

    /**
     * Capacity 33 is the exact length of the result: 21 characters of prefix, 11 of the type name
     * and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ProductHash").append(')')
    }
}
