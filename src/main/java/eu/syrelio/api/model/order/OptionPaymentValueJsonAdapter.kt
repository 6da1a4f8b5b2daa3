/*
 * Converts OptionPaymentValue to and from a JSON object with the single key paymentmethod_id,
 * whose string value is required and may not be null. fromJson skips any other key, and toJson
 * writes only that one.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class OptionPaymentValueJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OptionPaymentValue>() {
    /**
     * Index 0 is the only name fromJson handles; any other key yields -1 and is skipped.
     */
    private val options = JsonReader.Options.of("paymentmethod_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "paymentMethodID",
    )

    override fun fromJson(reader: JsonReader): OptionPaymentValue {
        var paymentMethodID: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // A JSON null fails here at once, and a repeated key keeps its last value.
                0 -> paymentMethodID = stringAdapter.fromJson(reader)
                    ?: throw unexpectedNull("paymentMethodID", "paymentmethod_id", reader)
            }
        }
        reader.endObject()

        // A key that never appeared is reported by missingProperty once the object is closed.
        return OptionPaymentValue(
            paymentMethodID = paymentMethodID ?: throw missingProperty("paymentMethodID", "paymentmethod_id", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: OptionPaymentValue?,
    ) {
        // A null value bypasses the block and throws; wrap the adapter with nullSafe() to write
        // JSON null.
        value?.run {
            writer.beginObject()
            writer.name("paymentmethod_id")
            stringAdapter.toJson(
                writer,
                paymentMethodID,
            )
            writer.endObject()
        } ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    override fun toString() = StringBuilder(40).apply {
        append("GeneratedJsonAdapter(")
        append("OptionPaymentValue")
        append(')')
    }.toString()
}
