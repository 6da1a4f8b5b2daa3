/*
 * Converts OptionValueLocalDateTime to and from JSON with the keys "id", "typ" and "wert". The
 * date-time itself is read and written by whatever LocalDateTime adapter the supplied Moshi
 * instance resolves, so its text form depends on how that Moshi was built. fromJson collects the
 * keys in any order and requires both strings. toJson writes all three keys in a fixed order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import org.threeten.bp.LocalDateTime

class OptionValueLocalDateTimeJsonAdapter(moshi: Moshi) : JsonAdapter<OptionValueLocalDateTime>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "typ", "wert")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * The lookup happens once, when this adapter is created, rather than on every call.
     */
    private val nullableLocalDateTimeAdapter: JsonAdapter<LocalDateTime?> =
        moshi.adapter(LocalDateTime::class.java, emptySet(), "value")

    override fun fromJson(reader: JsonReader): OptionValueLocalDateTime {
        var id: String? = null
        var type: String? = null
        var value: LocalDateTime? = null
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
                    // A "wert" of null and a missing "wert" both give a null value; the required
                    // strings are checked only after the loop.
                    value = nullableLocalDateTimeAdapter.fromJson(reader)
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
        return OptionValueLocalDateTime(id, type, value)
    }

    override fun toJson(writer: JsonWriter, time: OptionValueLocalDateTime?) {
        // Non-null only: a null option throws NullPointerException unless the adapter is wrapped
        // with nullSafe(), which handles null before reaching here.
        if (time == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, time.id)
        writer.name("typ")
        stringAdapter.toJson(writer, time.type)
        writer.name("wert")
        nullableLocalDateTimeAdapter.toJson(writer, time.value)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(OptionValueLocalDateTime)"

    }
}
