/*
 * Converts CreateCostCenter to and from JSON, and treats optional input differently from the other
 * adapters. Only cost_center is required on read. description accepts a JSON null or an absent
 * key. active starts at true, so an omitted key keeps the default, while an explicit null is still
 * rejected. On write, description goes through the nullable adapter, so a null value is passed to
 * the writer instead of being refused.
 */
package eu.syrelio.api.model.business

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateCostCenterJsonAdapter(moshi: Moshi) : JsonAdapter<CreateCostCenter>() {
    private val options = JsonReader.Options.of("cost_center", "description", "active")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "costCenter")
    /**
     * This uses the same String type as stringAdapter but is typed nullable, so fromJson may
     * return null for description without an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "description")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "active")

    override fun fromJson(reader: JsonReader): CreateCostCenter {
        var costCenter: String? = null
        var description: String? = null
        // A missing "active" keeps the model's default of true
        var active = true

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> costCenter = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("costCenter", "cost_center", reader)
                // There is no null check here, so {"description": null} and a missing key both
                // leave description null.
                1 -> description = nullableStringAdapter.fromJson(reader)
                // An explicit null still fails even though the field has a default, because the
                // local must stay a non-null Boolean.
                2 -> active = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active", "active", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return CreateCostCenter(
            costCenter ?: throw Util.missingProperty("costCenter", "cost_center", reader),
            description,
            active
        )
    }

    override fun toJson(writer: JsonWriter, value: CreateCostCenter?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cost_center")
        stringAdapter.toJson(writer, value.costCenter)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("active")
        booleanAdapter.toJson(writer, value.active)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(38) {
            append("GeneratedJsonAdapter(")
            append("CreateCostCenter")
            append(')')
        }
    }
}
