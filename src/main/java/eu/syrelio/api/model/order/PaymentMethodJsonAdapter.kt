/*
 * Converts PaymentMethod to and from JSON using Moshi adapters. fromJson matches each key against
 * a fixed name table, reads the value with a per-type adapter into a local, and records in a
 * bitmask which defaulted properties were present. It then builds the object through Kotlin's
 * default-argument constructor, which it finds once by reflection and caches. toJson writes all
 * sixteen keys back in a fixed order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PaymentMethodJsonAdapter(
        moshi: Moshi
) : JsonAdapter<PaymentMethod>() {
    /**
     * Each name's position here is the index that selectName returns, so it must match the
     * branches in fromJson; adding or reordering a key means renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "aktiv",
            "icon", "titel", "text", "abrechnungsart", "typ", "fixbetrag",
            "waehrung", "eingabe", "abrechnungsart_anzeigen", "clientid", "secret",
            "use_3d_secure", "inaktiv_begruendung", "ausgewaehlt")

    /**
     * There is one adapter per value type, shared by every property of that type.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "isActive")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "icon")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
            emptySet(), "amount")

    private val nullablePaymentInputAdapter: JsonAdapter<PaymentInput?> = moshi.adapter(PaymentInput::class.java,
            emptySet(), "paymentInput")

    /**
     * Uses the boxed Boolean type because isSelected may hold null, unlike the fields read through
     * booleanAdapter.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "isSelected")

    @Volatile
    private var constructorRef: Constructor<PaymentMethod>? = null

    override fun fromJson(reader: JsonReader): PaymentMethod {
        var id: String? = null
        // This is only a placeholder: if "aktiv" is absent, its mask bit stays set and the
        // constructor uses the default true instead of this false.
        var isActive = false
        var icon: String? = null
        var title: String? = null
        var text: String? = null
        var chargingMethod: String? = null
        var type: String? = null
        var amount: Double? = null
        var currency: String? = null
        var paymentInput: PaymentInput? = null
        var isShowSettlement: Boolean? = null
        var clientId: String? = null
        var secret: String? = null
        var use3dSecure = false
        var inactiveReasonText: String? = null
        var isSelected: Boolean? = null
        // With all bits set, every defaulted parameter falls back to its default; reading a key
        // clears the bit at that parameter's zero-based position in constructor order.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra fields don't stop
                    // the read.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null for a non-null property throws at once, naming both the
                // property and the JSON key.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> {
                    isActive = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isActive", "aktiv", reader)
                    // Clears bit 1 (value 2), the position of isActive, so the value just read is
                    // passed on instead of the default.
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> icon = nullableStringAdapter.fromJson(reader)
                3 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "titel", reader)
                4 -> text = nullableStringAdapter.fromJson(reader)
                5 -> chargingMethod = nullableStringAdapter.fromJson(reader)
                6 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "typ", reader)
                7 -> amount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount", "fixbetrag", reader)
                8 -> currency = nullableStringAdapter.fromJson(reader)
                9 -> paymentInput = nullablePaymentInputAdapter.fromJson(reader)
                10 -> isShowSettlement = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isShowSettlement", "abrechnungsart_anzeigen", reader)
                11 -> {
                    clientId = nullableStringAdapter.fromJson(reader)
                    // Clears bit 11 (0x800) for clientId; bits 12 (0x1000) and 13 (0x2000) below
                    // do the same for secret and use3dSecure.
                    mask = mask and 0xfffff7ff.toInt()
                }
                12 -> {
                    secret = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffefff.toInt()
                }
                13 -> {
                    use3dSecure = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("use3dSecure", "use_3d_secure", reader)
                    mask = mask and 0xffffdfff.toInt()
                }
                // inactiveReasonText and isSelected have no defaults, so they take no mask bit and
                // stay null when absent.
                14 -> inactiveReasonText = nullableStringAdapter.fromJson(reader)
                15 -> isSelected = nullableBooleanAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        var localConstructor = constructorRef
        if (localConstructor == null) {
            // The parameters list the sixteen properties in declaration order, then the Int mask
            // and the marker type Kotlin adds for default arguments; any change to PaymentMethod's
            // properties must be mirrored here and in the argument list below.
            localConstructor = PaymentMethod::class.java.getDeclaredConstructor(String::class.java,
                    Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    Double::class.javaPrimitiveType, String::class.java,
                    PaymentInput::class.java, Boolean::class.javaPrimitiveType,
                    String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                    String::class.java, Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            constructorRef = localConstructor
        }
        // Required properties that never appeared throw here, after the whole object has been
        // consumed; the trailing null fills the marker parameter.
        return localConstructor!!.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                isActive,
                icon,
                title ?: throw Util.missingProperty("title", "titel", reader),
                text,
                chargingMethod,
                type ?: throw Util.missingProperty("type", "typ", reader), amount
                ?: throw Util.missingProperty("amount", "fixbetrag", reader),
                currency,
                paymentInput,
                isShowSettlement ?: throw Util.missingProperty("isShowSettlement", "abrechnungsart_anzeigen", reader),
                clientId,
                secret,
                use3dSecure,
                inactiveReasonText,
                isSelected,
                mask,
                null
        )
    }

    /**
     * Writes every key in the same order as the options table, including keys whose value is null;
     * whether those nulls reach the output depends on the writer's null setting.
     */
    override fun toJson(writer: JsonWriter, value: PaymentMethod?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("aktiv")
        booleanAdapter.toJson(writer, value.isActive)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value.icon)
        writer.name("titel")
        stringAdapter.toJson(writer, value.title)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value.text)
        writer.name("abrechnungsart")
        nullableStringAdapter.toJson(writer, value.chargingMethod)
        writer.name("typ")
        stringAdapter.toJson(writer, value.type)
        writer.name("fixbetrag")
        doubleAdapter.toJson(writer, value.amount)
        writer.name("waehrung")
        nullableStringAdapter.toJson(writer, value.currency)
        writer.name("eingabe")
        nullablePaymentInputAdapter.toJson(writer, value.paymentInput)
        writer.name("abrechnungsart_anzeigen")
        booleanAdapter.toJson(writer, value.isShowSettlement)
        writer.name("clientid")
        nullableStringAdapter.toJson(writer, value.clientId)
        writer.name("secret")
        nullableStringAdapter.toJson(writer, value.secret)
        writer.name("use_3d_secure")
        booleanAdapter.toJson(writer, value.use3dSecure)
        writer.name("inaktiv_begruendung")
        nullableStringAdapter.toJson(writer, value.inactiveReasonText)
        writer.name("ausgewaehlt")
        nullableBooleanAdapter.toJson(writer, value.isSelected)
        writer.endObject()
    }

    override fun toString(): String = StringBuilder(35)
            .append("GeneratedJsonAdapter(")
            .append("PaymentMethod")
            .append(')')
            .toString()
}
