/*
 * Reads and writes CostCenterSelection with Moshi's streaming API. Keys are matched by position in
 * an options table, and values are held in nullable locals until the object closes, then checked.
 * Unknown keys are skipped. A JSON null on either field raises unexpectedNull, and an absent field
 * raises missingProperty.
 */
package eu.syrelio.api.model.business

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CostCenterSelectionJsonAdapter(moshi: Moshi) : JsonAdapter<CostCenterSelection>() {
    private val options = JsonReader.Options.of("id", "name")
    /**
     * One String adapter serves both fields, since both are non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    override fun fromJson(reader: JsonReader): CostCenterSelection {
        var id: String? = null
        var name: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // For {"id":"7"} the loop ends with name still null, so construction fails here instead of
        // producing a partial object.
        return CostCenterSelection(
            id ?: throw Util.missingProperty("id", "id", reader),
            name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CostCenterSelection?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(41) {
            append("GeneratedJsonAdapter(")
            append("CostCenterSelection")
            append(')')
        }
    }
}
