/*
 * Converts OptionPayment to and from a JSON object with the keys text, zahlungsmittel, wert, id,
 * reload, readonly, pflicht, titel, view and icon. fromJson reads the keys in any order into
 * locals and hands each value to a per-type adapter obtained from Moshi. It then builds the object
 * through a reflective constructor that also takes a bitmask of parameters to default. toJson
 * writes all ten keys back in a fixed order. The cached constructor is the only state kept between
 * calls.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor
import kotlin.jvm.Volatile

/**
 * [JsonAdapter] of [OptionPayment].
 */
class OptionPaymentJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OptionPayment>() {
    /**
     * Each key's position in this list is the index selectName returns in fromJson, so reordering
     * entries requires renumbering the when branches.
     */
    private val options = JsonReader.Options.of(
        "text", "zahlungsmittel", "wert", "id", "reload",
        "readonly", "pflicht", "titel", "view", "icon",
    )

    /**
     * Shared by text and icon, the two fields for which fromJson accepts a JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "text",
    )

    private val listOfPaymentMethodAdapter = moshi.adapter<List<PaymentMethod>>(
        Types.newParameterizedType(List::class.java, PaymentMethod::class.java),
        emptySet(),
        "paymentMethodList",
    )

    private val optionPaymentValueAdapter: JsonAdapter<OptionPaymentValue> = moshi.adapter(
        OptionPaymentValue::class.java,
        emptySet(),
        "value",
    )

    /**
     * Non-null adapter shared by id and titel; a JSON null for either is rejected in fromJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id",
    )

    /**
     * One adapter serves reload, readonly and pflicht, which all map to primitive boolean
     * constructor parameters.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(),
        "changeRequiresReload",
    )

    private val optionViewAdapter: JsonAdapter<OptionView> = moshi.adapter(
        OptionView::class.java,
        emptySet(),
        "view",
    )

    @Volatile
    private var constructorRef: Constructor<OptionPayment>? = null

    @Suppress("SpreadOperator")
    override fun fromJson(reader: JsonReader): OptionPayment {
        var text: String? = null
        var paymentMethodList: List<PaymentMethod>? = null
        var wert: OptionPaymentValue? = null
        var id: String? = null
        var reload: Boolean? = null
        var readonly: Boolean? = null
        var pflicht: Boolean? = null
        var titel: String? = null
        var view: OptionView? = null
        var icon: String? = null
        // Each set bit asks the constructor to use that parameter's declared default. Starting at
        // -1 sets every bit, and only the view branch clears one, so view is the only field that
        // can fall back to a default.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are dropped with their values, so extra fields do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                // A JSON null and an absent key both leave text null, and it is passed on as is.
                0 -> text = nullableStringAdapter.fromJson(reader)

                1 -> {
                    // An explicit null fails here with unexpectedNull, while an absent key is
                    // caught later by missingProperty. A repeated key overwrites the earlier
                    // value.
                    paymentMethodList = listOfPaymentMethodAdapter.fromJson(reader)
                        ?: throw unexpectedNull("paymentMethodList", "zahlungsmittel", reader)
                }

                2 -> {
                    wert = optionPaymentValueAdapter.fromJson(reader)
                        ?: throw unexpectedNull("value_", "wert", reader)
                }

                3 -> {
                    id = stringAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
                }

                4 -> {
                    reload = booleanAdapter.fromJson(reader)
                        ?: throw unexpectedNull("changeRequiresReload", "reload", reader)
                }

                5 -> {
                    readonly = booleanAdapter.fromJson(reader)
                        ?: throw unexpectedNull("isReadonly", "readonly", reader)
                }

                6 -> {
                    pflicht = booleanAdapter.fromJson(reader)
                        ?: throw unexpectedNull("isMandatory", "pflicht", reader)
                }

                7 -> {
                    titel = stringAdapter.fromJson(reader) ?: throw unexpectedNull("title", "titel", reader)
                }

                // Clearing bit 8 matches view's position as parameter index 8: -1 and 0xfffffeff
                // gives -257, so every bit except 256 stays set.
                8 -> {
                    view = optionViewAdapter.fromJson(reader) ?: throw unexpectedNull("view", "view", reader)
                    // A present view clears its default bit, so the constructor keeps the read value.
                    mask = mask and 0xfffffeff.toInt()
                }

                // Like text, icon stays null when absent or null.
                9 -> icon = nullableStringAdapter.fromJson(reader)
            }
        }
        // endObject runs before any required-field check, so a missing field is reported only
        // after the whole object has been consumed.
        reader.endObject()

        // The lookup lists the ten properties followed by the Int mask and the marker type. If
        // this list does not match OptionPayment's constructor, getDeclaredConstructor throws
        // NoSuchMethodException.
        val constructor = constructorRef ?: OptionPayment::class.java.getDeclaredConstructor(
            /* text = */ String::class.java,
            /* paymentMethodList = */ List::class.java,
            /* value = */ OptionPaymentValue::class.java,
            /* id = */ String::class.java, Boolean::class.javaPrimitiveType,
            /* isReadonly = */ Boolean::class.javaPrimitiveType,
            /* isMandatory = */ Boolean::class.javaPrimitiveType,
            /* title = */ String::class.java,
            /* view = */ OptionView::class.java,
            /* icon = */ String::class.java,
            /* mask = */ Int::class.java,
            /* marker = */ Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }

        // Required fields are checked in argument order, so when several are absent only the first
        // is reported, for example paymentMethodList before value_. With view absent, mask stays
        // -1 and the null view is replaced by its default; with view present, mask is -257 and the
        // read value is kept.
        return constructor.newInstance(
            text,
            paymentMethodList ?: throw missingProperty("paymentMethodList", "zahlungsmittel", reader),
            wert ?: throw missingProperty("value_", "wert", reader),
            id ?: throw missingProperty("id", "id", reader),
            reload ?: throw missingProperty("changeRequiresReload", "reload", reader),
            readonly ?: throw missingProperty("isReadonly", "readonly", reader),
            pflicht ?: throw missingProperty("isMandatory", "pflicht", reader),
            titel ?: throw missingProperty("title", "titel", reader),
            view,
            icon,
            mask,
            /* DefaultConstructorMarker = */ null,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        payment: OptionPayment?,
    ) {
        // A null payment skips the block and reaches the NullPointerException; wrapping the
        // adapter with nullSafe() writes JSON null instead.
        payment?.run {
            writer.beginObject()
            // Keys follow the same order as options. text and icon are written even when null, and
            // the writer's null handling decides whether they appear.
            writer.name("text")
            nullableStringAdapter.toJson(
                writer,
                text,
            )
            writer.name("zahlungsmittel")
            listOfPaymentMethodAdapter.toJson(
                writer,
                paymentMethodList,
            )
            writer.name("wert")
            optionPaymentValueAdapter.toJson(
                writer,
                value,
            )
            writer.name("id")
            stringAdapter.toJson(
                writer,
                id,
            )
            writer.name("reload")
            booleanAdapter.toJson(
                writer,
                changeRequiresReload,
            )
            writer.name("readonly")
            booleanAdapter.toJson(
                writer,
                isReadonly,
            )
            writer.name("pflicht")
            booleanAdapter.toJson(
                writer,
                isMandatory,
            )
            writer.name("titel")
            stringAdapter.toJson(
                writer,
                title,
            )
            writer.name("view")
            optionViewAdapter.toJson(
                writer,
                view,
            )
            writer.name("icon")
            nullableStringAdapter.toJson(
                writer,
                icon,
            )
            writer.endObject()
        } ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    /**
     * 35 is only the builder's starting capacity; the result is
     * GeneratedJsonAdapter(OptionPayment).
     */
    override fun toString() = StringBuilder(35).apply {
        append("GeneratedJsonAdapter(")
        append("OptionPayment")
        append(')')
    }.toString()
}
