/*
 * Converts CostCenter to and from JSON with Moshi's streaming reader and writer. fromJson matches
 * each key by its index in a fixed options table and keeps each value in a nullable local. It
 * builds the object only after endObject, so a JSON null and an absent key fail with different
 * errors. toJson writes the four keys in a fixed order and refuses a null value.
 */
package eu.syrelio.api.model.business

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CostCenterJsonAdapter(moshi: Moshi) : JsonAdapter<CostCenter>() {
    /**
     * The index order here is what the when branches in fromJson match, so 0 is id and 3 is
     * active.
     */
    private val options = JsonReader.Options.of("id", "cost_center", "description", "active")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "active")

    override fun fromJson(reader: JsonReader): CostCenter {
        var id: String? = null
        var costCenter: String? = null
        var description: String? = null
        var active: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a key not in options, such as "code", and that key is
            // skipped with its value, so unknown fields are tolerated.
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> costCenter = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("costCenter", "cost_center", reader)
                2 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
                3 -> active = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active", "active", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A key never seen leaves its local null and raises missingProperty, while a duplicate key
        // overwrites the earlier value.
        return CostCenter(
            id ?: throw Util.missingProperty("id", "id", reader),
            costCenter ?: throw Util.missingProperty("costCenter", "cost_center", reader),
            description ?: throw Util.missingProperty("description", "description", reader),
            active ?: throw Util.missingProperty("active", "active", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CostCenter?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("cost_center")
        stringAdapter.toJson(writer, value.costCenter)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("active")
        booleanAdapter.toJson(writer, value.active)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(32) {
            append("GeneratedJsonAdapter(")
            append("CostCenter")
            append(')')
        }
    }
}
