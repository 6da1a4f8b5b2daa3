/*
 * Converts between JSON objects and PaymentMethodTypesResult, reading title, text, image and two
 * typed lists. fromJson records in an Int bitmask which of the three defaulted properties were
 * present. It then builds the result through the Kotlin defaults constructor, which it looks up
 * once by reflection and caches in constructorRef. A property whose bit is still set takes its
 * declared default, while the lists are passed as read, or as null when absent. toJson writes all
 * five keys in a fixed order.
 */
package eu.syrelio.api.model.payment

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PaymentMethodTypesResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PaymentMethodTypesResult>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "titel",
        "text",
        "bild",
        "zahlungsmittelartliste",
        "abrechnungsart_auswahl"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "title"
    )

    /**
     * Element decoding uses whatever adapters Moshi holds for PaymentMethodType and
     * SettlementType, wrapped as lists.
     */
    private val nullableListOfPaymentMethodTypeAdapter: JsonAdapter<List<PaymentMethodType>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, PaymentMethodType::class.java),
            emptySet(),
            "paymentMethodTypes"
        )

    private val nullableListOfSettlementTypeAdapter: JsonAdapter<List<SettlementType>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, SettlementType::class.java),
            emptySet(),
            "settlementTypes"
        )

    @Volatile
    private var constructorRef: Constructor<PaymentMethodTypesResult>? = null

    override fun fromJson(reader: JsonReader): PaymentMethodTypesResult {
        var title: String? = null
        var text: String? = null
        var image: String? = null
        var paymentMethodTypes: List<PaymentMethodType>? = null
        var settlementTypes: List<SettlementType>? = null
        // All bits start set, which means every defaulted parameter uses its default. Keys 0 to 2
        // each clear their own bit when read.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    // 4294967294 as an Int is -2, which has every bit set except bit 0, so this
                    // clears bit 0 for title. In the same way, text clears bit 1 with -3 and image
                    // clears bit 2 with -5.
                    mask = mask and 4294967294L.toInt()
                }

                1 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4294967293L.toInt()
                }

                2 -> {
                    image = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4294967291L.toInt()
                }

                // No mask bit is cleared for the lists, because their parameters have no default
                // and are taken as passed.
                3 -> paymentMethodTypes = nullableListOfPaymentMethodTypeAdapter.fromJson(reader)
                4 -> settlementTypes = nullableListOfSettlementTypeAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Uses the synthetic defaults constructor so that absent fields take their default values
        val constructor: Constructor<PaymentMethodTypesResult> = this.constructorRef
            ?: PaymentMethodTypesResult::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

        // For example, {"titel":"A"} leaves the mask at -2. Title becomes A, while text and image
        // still have their bits set and get their null defaults. The final null fills the marker
        // parameter.
        return constructor.newInstance(
            title,
            text,
            image,
            paymentMethodTypes,
            settlementTypes,
            mask,
            null
        )
    }

    /**
     * All five keys are written, and null properties are passed to the writer as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: PaymentMethodTypesResult?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("titel")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value.text)
        writer.name("bild")
        nullableStringAdapter.toJson(writer, value.image)
        writer.name("zahlungsmittelartliste")
        nullableListOfPaymentMethodTypeAdapter.toJson(writer, value.paymentMethodTypes)
        writer.name("abrechnungsart_auswahl")
        nullableListOfSettlementTypeAdapter.toJson(writer, value.settlementTypes)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity 46 is the exact length of the text: 21 + 24 + 1.
        return buildString(46) {
            append("GeneratedJsonAdapter(")
            append("PaymentMethodTypesResult")
            append(')')
        }
    }
}
