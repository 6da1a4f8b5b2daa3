/*
 * Reads and writes OptionValueAddress as a JSON object with the keys id, wert and typ. fromJson
 * collects the three keys, rejects an explicit null for id or typ, and builds the instance through
 * the cached default-argument constructor. It passes a mask whose bit 2 says whether typ came from
 * the JSON or falls back to "Address". toJson always writes all three keys.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OptionValueAddressJsonAdapter(moshi: Moshi) : JsonAdapter<OptionValueAddress>() {

    /**
     * The index of each name is the value matched by the when branches in fromJson, so the order
     * here must match them.
     */
    private val options = JsonReader.Options.of(
        "id",
        "wert",
        "typ"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableAddressAdapter: JsonAdapter<Address?> =
        moshi.adapter(Address::class.java, emptySet(), "value")

    @Volatile
    private var constructorRef: Constructor<OptionValueAddress>? = null

    override fun fromJson(reader: JsonReader): OptionValueAddress {

        var id: String? = null
        // Bits still set mark parameters that take their default value
        var mask0 = -1
        var value: Address? = null
        var type: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) throw Util.unexpectedNull("id", "id", reader)
                }
                // value is nullable and has no default, so a JSON null and a missing "wert" both
                // produce null.
                1 -> value = nullableAddressAdapter.fromJson(reader)
                2 -> {
                    // If typ is absent, type stays null and bit 2 of mask0 stays set, so -1 is
                    // passed and the constructor substitutes "Address". When typ appears, the mask
                    // becomes 0xfffffffb and the string that was read is used.
                    type = stringAdapter.fromJson(reader)
                    if (type == null) throw Util.unexpectedNull("type", "typ", reader)
                    // "typ" was given, so its default is not used
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Kotlin's synthetic constructor that fills in defaults according to the mask
        val localConstructor: Constructor<OptionValueAddress> = this.constructorRef
            ?: OptionValueAddress::class.java.getDeclaredConstructor(
                String::class.java,
                Address::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

        // Only id is required here. type may still be null because the mask covers it, and the
        // trailing null fills the constructor-marker slot.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            value,
            type,
            mask0,
            null
        )
    }

    /**
     * type is written even when it equals "Address", so after a round trip the output always
     * carries an explicit typ key.
     */
    override fun toJson(writer: JsonWriter, address: OptionValueAddress?) {
        if (address == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, address.id)
        writer.name("wert")
        nullableAddressAdapter.toJson(writer, address.value)
        writer.name("typ")
        stringAdapter.toJson(writer, address.type)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity 40 is 21 characters for the prefix, 18 for the class name and 1 for the
        // closing parenthesis.
        return buildString(40) {
            append("GeneratedJsonAdapter(").append("OptionValueAddress").append(')')
        }
    }

}
