/*
 * Reads a value from one named member of a JSON object and writes it back wrapped the same way.
 * The factory claims only types qualified with EnvelopeJson, and the inner value goes through the
 * adapter Moshi picks for the remaining qualifiers.
 */
package at.norvatix.moshi.converter.envelope

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * Unwraps values qualified with [EnvelopeJson] and hands the inner member to the adapter of the
 * remaining qualifiers.
 */
class EnvelopeJsonAdapterFactory : JsonAdapter.Factory {

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Returning null lets Moshi try the next factory for types without the qualifier.
        val envelope = annotations.filterIsInstance<EnvelopeJson>().firstOrNull() ?: return null
        // Dropping the envelope qualifier keeps Moshi from handing back this factory's adapter
        // again.
        val delegate = moshi.adapter<Any?>(type, annotations - envelope)
        return EnvelopeAdapter(envelope.value, delegate)
    }

    private class EnvelopeAdapter(
        private val member: String,
        private val delegate: JsonAdapter<Any?>
    ) : JsonAdapter<Any?>() {

        override fun fromJson(reader: JsonReader): Any? {
            var value: Any? = null
            reader.beginObject()
            while (reader.hasNext()) {
                // If the member appears twice the last one wins; if it is absent the result is
                // null.
                if (reader.nextName() == member) value = delegate.fromJson(reader) else reader.skipValue()
            }
            reader.endObject()
            return value
        }

        override fun toJson(writer: JsonWriter, value: Any?) {
            writer.beginObject()
            writer.name(member)
            delegate.toJson(writer, value)
            writer.endObject()
        }
    }
}
