/*
 * Converts ProductCondition to and from a JSON object with the keys "text" and
 * "registrierungs_status", passing each value to an adapter obtained from the given Moshi
 * instance. fromJson walks the object's names, matches them by index against the options table,
 * skips unknown names, and then builds the condition. The text may be null or absent. The status
 * must be present and non-null, or reading fails. toJson writes both keys in a fixed order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [ProductCondition], written in the form of moshi's generated code.
 */
class ProductConditionJsonAdapter(moshi: Moshi): JsonAdapter<ProductCondition>() {

    /**
     * The order here sets the branch numbers in fromJson: 0 is "text", 1 is
     * "registrierungs_status".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("text", "registrierungs_status")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "text")

    private val userStatusAdapter: JsonAdapter<UserStatus> = moshi.adapter(
        UserStatus::class.java, emptySet(), "requiredStatus")

    override fun fromJson(reader: JsonReader): ProductCondition {
        // If a key appears twice, the later value overwrites the earlier one, so the last
        // occurrence wins.
        var _text: String? = null
        var requiredStatus: UserStatus? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> _text = nullableStringAdapter.fromJson(reader)
                1 -> {
                    requiredStatus = userStatusAdapter.fromJson(reader)
                    if (requiredStatus == null) {
                        // A status given as explicit JSON null is rejected here, separately from
                        // the missing-key check below.
                        throw Util.unexpectedNull("requiredStatus", "registrierungs_status", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName alone would leave the value in the stream, so skipValue consumes it
                    // before the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reached when the key never appeared, so no condition is built without a status.
        if (requiredStatus == null) {
            throw Util.missingProperty("requiredStatus", "registrierungs_status", reader)
        }
        return ProductCondition(
            text = _text,
            requiredStatus = requiredStatus
        )
    }

    override fun toJson(writer: JsonWriter, value: ProductCondition?) {
        // To accept null, wrap this adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        nullableStringAdapter.toJson(writer, value.text)
        writer.name("registrierungs_status")
        userStatusAdapter.toJson(writer, value.requiredStatus)
        writer.endObject()
    }

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(")
            .append("ProductCondition")
            .append(')')
    }

}
