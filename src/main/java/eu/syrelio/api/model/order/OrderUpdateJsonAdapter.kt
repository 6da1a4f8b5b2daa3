/*
 * Converts OrderUpdate to and from a JSON object whose only field is "eingaben". It hands the list
 * to an adapter built from the single type argument given at construction. fromJson skips unknown
 * names, requires "eingaben" to be present and non-null, and then builds the instance through a
 * reflective constructor that is cached after its first lookup. toJson writes the list alone, so
 * the element type is never serialized.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

@Suppress("ClassName", "UNCHECKED_CAST")
class OrderUpdateJsonAdapter<T>(moshi: Moshi, types: Array<out Type>) : JsonAdapter<OrderUpdate<T>>() {
    init {
        // Exactly one Type is accepted, matching T, for example the one-element array that
        // OrderUpdate.getTypes returns.
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("eingaben")

    /**
     * Element adapter for List<Value<types[0]>>; "optionData" is the name Moshi reports in its
     * error messages.
     */
    private val listOfValueOfTNullableAnyAdapter: JsonAdapter<List<Value<T>>> =
            moshi.adapter<List<Value<T>>>(
            Types.newParameterizedType(List::class.java,
            Types.newParameterizedType(Value::class.java, types[0])), emptySet(),
            "optionData")

    /**
     * Volatile makes the cached constructor visible across threads. Concurrent first calls may
     * each look it up and store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<OrderUpdate<T>>? = null

    override fun fromJson(reader: JsonReader): OrderUpdate<T> {
        var optionData: List<Value<T>>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for "eingaben" fails with unexpectedNull instead of producing an
                // empty list.
                0 -> optionData = listOfValueOfTNullableAnyAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("optionData", "eingaben", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Fetches the constructor that Kotlin generates for default arguments, taking (List, Type,
        // Int bit mask, marker).
        val localConstructor = this.constructorRef ?:
                (OrderUpdate::class.java.getDeclaredConstructor(List::class.java, Type::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER) as Constructor<OrderUpdate<T>>).also { this.constructorRef = it }
        // A mask of -1 marks every defaultable parameter as defaulted, so type becomes null. A
        // missing "eingaben" key fails here, after the whole object has been read.
        return localConstructor.newInstance(
                if(optionData != null) optionData else throw Util.missingProperty("optionData",
                        "eingaben", reader),
                null, -1, null)
    }

    override fun toJson(writer: JsonWriter, value: OrderUpdate<T>?) {
        if(value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("eingaben")
        listOfValueOfTNullableAnyAdapter.toJson(writer, value.optionData)
        writer.endObject()
    }

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("OrderUpdate").append(')') }
}
