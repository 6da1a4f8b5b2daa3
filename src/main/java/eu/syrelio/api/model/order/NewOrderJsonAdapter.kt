/*
 * Converts NewOrder to and from a JSON object keyed product_id, eingaben and deeplink_app_id.
 * fromJson collects the fields in one pass and marks in a bit mask which defaulted parameters were
 * read. It then calls Kotlin's synthetic default-arguments constructor, found by reflection and
 * cached, so an absent deeplink_app_id takes the class default. toJson writes all three keys in
 * that order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NewOrderJsonAdapter(moshi: Moshi) : JsonAdapter<NewOrder>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "product_id", "eingaben", "deeplink_app_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "productID")

    /**
     * MutableList::class.java and List::class.java are the same java.util.List at runtime, so this
     * adapter matches the property's List<OptionValue> type.
     */
    private val listOfOptionValueAdapter: JsonAdapter<List<OptionValue>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, OptionValue::class.java),
            emptySet(), "optionData")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "attributedAppId")

    @Volatile
    private var constructorRef: Constructor<NewOrder>? = null

    override fun toString(): String {
        val result = StringBuilder(30)
        result.append("GeneratedJsonAdapter(").append("NewOrder").append(')')
        return result.toString()
    }

    override fun fromJson(reader: JsonReader): NewOrder {
        reader.beginObject()
        // Bits stay set for parameters that take their default value
        var mask0 = -1
        var productID: String? = null
        var optionData: List<OptionValue>? = null
        var attributedAppId: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> productID = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("productID", "product_id", reader)
                1 -> optionData = listOfOptionValueAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("optionData", "eingaben", reader)
                2 -> {
                    attributedAppId = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 2, the third parameter, turns -1 into -5 so the constructor
                    // uses the value read, even a JSON null. If the key is absent the bit stays
                    // set and the default applies.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The lookup asks for the three parameter types plus the int mask and the marker type.
        // @Volatile makes a constructor stored by one thread visible to others, and a race only
        // repeats the lookup.
        val localConstructor: Constructor<NewOrder> = this.constructorRef
            ?: NewOrder::class.java.getDeclaredConstructor(String::class.java, List::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // Required fields are checked only here, after endObject, so an absent product_id or
        // eingaben throws missingProperty. The trailing null fills the marker parameter.
        return localConstructor.newInstance(productID
            ?: throw Util.missingProperty("productID", "product_id", reader),
            optionData
            ?: throw Util.missingProperty("optionData", "eingaben", reader),
            attributedAppId,
            mask0,
            null)
    }

    override fun toJson(writer: JsonWriter, value: NewOrder?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("product_id")
        stringAdapter.toJson(writer, value.productID)
        writer.name("eingaben")
        listOfOptionValueAdapter.toJson(writer, value.optionData)
        writer.name("deeplink_app_id")
        nullableStringAdapter.toJson(writer, value.attributedAppId)
        writer.endObject()
    }
}
