/*
 * Reads and writes Value objects for one concrete type argument, taking the adapter for that
 * argument from Moshi at construction. fromJson requires id and wert to be present and non-null,
 * treats typ as optional and skips unknown keys. toJson writes the three keys in a fixed order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

class ValueJsonAdapter<T>(
    moshi: Moshi,
    types: Array<Type>
) : JsonAdapter<Value<T>>() {
    /**
     * This check runs before the property initializers below, which read types[0]. A wrong count
     * therefore fails with this message instead of an index error.
     */
    init {
        // require exactly one type variable
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("id", "wert", "typ")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "id"
    )

    /**
     * Decodes and encodes wert with the adapter Moshi holds for the type argument. The cast is
     * unchecked, so types[0] must describe T.
     */
    private val tNullableAnyAdapter: JsonAdapter<T?> = moshi.adapter<T?>(
        types[0], emptySet(), "value"
    ) as JsonAdapter<T?>

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "type"
    )

    override fun fromJson(reader: JsonReader): Value<T> {
        var id: String? = null
        var value: T? = null
        var type: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)

                // A null wert is rejected even when T itself is nullable, because the result is
                // built only from a non-null value.
                1 -> value = tNullableAnyAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("value_", "wert", reader)

                2 -> type = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A missing id or wert raises missingProperty, while a missing typ leaves type null.
        return Value(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            value = value ?: throw Util.missingProperty("value_", "wert", reader),
            type = type,
        )
    }

    override fun toJson(writer: JsonWriter, value: Value<T>?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("wert")
        tNullableAnyAdapter.toJson(writer, value.value)
        writer.name("typ")
        nullableStringAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity 27 is the exact length of the text: 21 + 5 + 1.
        return buildString(27) {
            append("GeneratedJsonAdapter(")
            append("Value")
            append(')')
        }
    }
}
