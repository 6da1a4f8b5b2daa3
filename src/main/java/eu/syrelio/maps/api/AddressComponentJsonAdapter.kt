/*
 * Reads and writes AddressComponent as a JSON object with the keys long_name, short_name and
 * types. fromJson gathers each key into a nullable local while it loops, then builds the object
 * once the closing brace is consumed. A field that is present but null, or one that is missing,
 * throws. Keys it does not know are skipped.
 */
package eu.syrelio.maps.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AddressComponentJsonAdapter(moshi: Moshi) : JsonAdapter<AddressComponent>() {
    /**
     * The key order here sets the index that selectName returns, so it must match the 0, 1 and 2
     * branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("long_name", "short_name", "types")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "longName")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "types")

    override fun fromJson(reader: JsonReader): AddressComponent {
        reader.beginObject()
        var longName: String? = null
        var shortName: String? = null
        var types_: List<String>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    // The value of an unknown key is consumed unread, so extra fields in the
                    // response do not break parsing.
                    reader.skipValue()
                }
                // If a key appears twice, the later value overwrites the earlier one.
                0 -> longName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longName", "long_name", reader)
                1 -> shortName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shortName", "short_name", reader)
                2 -> types_ = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("types_", "types", reader)
            }
        }
        reader.endObject()
        // The missing-key checks run only after endObject, so the whole object has been consumed
        // before any missing field is reported.
        return AddressComponent(
                longName = longName ?: throw Util.missingProperty("longName", "long_name", reader),
                shortName = shortName ?: throw Util.missingProperty("shortName", "short_name", reader),
                types = types_ ?: throw Util.missingProperty("types_", "types", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AddressComponent?) {
        if (value == null) {
            // Null is refused here. A nullable caller has to wrap this adapter with nullSafe.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("long_name")
        stringAdapter.toJson(writer, value.longName)
        writer.name("short_name")
        stringAdapter.toJson(writer, value.shortName)
        writer.name("types")
        listOfStringAdapter.toJson(writer, value.types)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity is the exact length of the result: 21 for "GeneratedJsonAdapter(", 16 for
        // the class name and 1 for the closing parenthesis, which makes 38.
        return buildString(38) {
            append("GeneratedJsonAdapter(")
            append("AddressComponent")
            append(')')
        }
    }
}
