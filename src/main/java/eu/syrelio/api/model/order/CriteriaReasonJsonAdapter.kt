/*
 * Reads and writes CriteriaReason as a JSON object with keys id, titel and freitext_eingabe.
 * fromJson scans the object once, storing each known value in a local and skipping the rest, then
 * builds the reason only when all three were seen; a JSON null or a missing key for any of them
 * throws. toJson writes the three keys in the same order on every call.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CriteriaReasonJsonAdapter(moshi: Moshi) : JsonAdapter<CriteriaReason>() {

    private val options: JsonReader.Options = JsonReader.Options.of("id", "titel", "freitext_eingabe")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "supportsCustomMessage")
    override fun fromJson(reader: JsonReader): CriteriaReason {
        var id: String? = null
        var title: String? = null
        // Kept nullable rather than starting at false, so an absent freitext_eingabe is an error
        // instead of silently becoming false.
        var supportsCustomMessage: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Index 2 is freitext_eingabe per the options order; a key repeated in the input keeps
            // its last value.
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "titel", reader)
                2 -> supportsCustomMessage =
                    booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("supportsCustomMessage", "freitext_eingabe", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checks run in argument order, so when several keys are absent the error names id first.
        return CriteriaReason(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            title = title ?: throw Util.missingProperty("title", "titel", reader),
            supportsCustomMessage = supportsCustomMessage
                ?: throw Util.missingProperty("supportsCustomMessage", "freitext_eingabe", reader)
        )
    }

    override fun toJson(writer: JsonWriter, reason: CriteriaReason?) {
        if (reason == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, reason.id)
        writer.name("titel")
        stringAdapter.toJson(writer, reason.title)
        writer.name("freitext_eingabe")
        booleanAdapter.toJson(writer, reason.supportsCustomMessage)
        writer.endObject()
    }

    override fun toString(): String {
        // 36 is the exact length of GeneratedJsonAdapter(CriteriaReason).
        return buildString(36) {
            append("GeneratedJsonAdapter(")
            append("CriteriaReason")
            append(')')
        }
    }
}
