/*
 * Converts OptionValueCostCenter to and from JSON with the keys "id", "wert" and "typ". Because
 * "typ" has a Kotlin default, fromJson cannot call the normal constructor. Instead it records in a
 * bit mask which defaulted keys were seen and calls the Kotlin-generated defaults constructor by
 * reflection, caching that constructor after the first lookup. toJson writes all three keys in a
 * fixed order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import eu.syrelio.api.model.business.CostCenterSelection

import java.lang.reflect.Constructor

class OptionValueCostCenterJsonAdapter(moshi: Moshi) : JsonAdapter<OptionValueCostCenter>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "wert", "typ")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableCostCenterSelectionAdapter: JsonAdapter<CostCenterSelection?> = moshi.adapter(
        CostCenterSelection::class.java, emptySet(), "value"
    )

    @Volatile
    private var constructorRef: Constructor<OptionValueCostCenter>? = null

    override fun fromJson(reader: JsonReader): OptionValueCostCenter {
        var id: String? = null
        var value: CostCenterSelection? = null
        var type: String? = null
        // A set bit i means "use the default for parameter i"; starting from -1 sets every bit,
        // and only bit 2 (type, the one parameter with a default) is ever cleared.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id", "id", reader
                    )
                }
                1 -> {
                    value = nullableCostCenterSelectionAdapter.fromJson(reader)
                }
                2 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type", "typ", reader
                    )
                    // "typ" was present, so its default value must not be applied
                    mask = mask and 0xfffffffb.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<OptionValueCostCenter>? = constructorRef
        val constructor: Constructor<OptionValueCostCenter> =
            localConstructor ?: OptionValueCostCenter::class.java.getDeclaredConstructor(
                String::class.java, CostCenterSelection::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
                .also { constructorRef = it }

        // Example: with no "typ" key the mask stays -1, type is passed as null and the constructor
        // substitutes "BusinessCostCenter"; with "typ":"X" the mask is 0xfffffffb and "X" is kept.
        // The trailing null fills the marker parameter.
        val resultInstance = constructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader), value, type, mask, null
        )

        return resultInstance
    }

    override fun toJson(writer: JsonWriter, center: OptionValueCostCenter?) {
        if (center == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, center.id)
        writer.name("wert")
        nullableCostCenterSelectionAdapter.toJson(writer, center.value)
        writer.name("typ")
        stringAdapter.toJson(writer, center.type)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(OptionValueCostCenter)"

    }
}
