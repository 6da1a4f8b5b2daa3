/*
 * Converts OptionAddress to and from a JSON object with ten named keys. fromJson reads the keys in
 * any order into local nullable variables and rejects an explicit null for a required field as
 * soon as it is read. After the object ends, it checks that every required field was seen, then
 * builds the object through Kotlin's default-argument constructor, with a bit mask that says
 * whether view should take its default. toJson writes all ten keys in one fixed order. Each value
 * goes through a per-type adapter taken from the Moshi instance when the adapter is built.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OptionAddressJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OptionAddress>() {
    /**
     * The index of each name here is the number selectName returns, so this order must match the
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("adress_art", "placeholder",
            "wert", "id", "reload", "readonly", "pflicht", "titel", "view", "icon")

    private val addressTypeAdapter: JsonAdapter<AddressType> = moshi.adapter(AddressType::class.java,
            emptySet(), "mAddressType")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "placeholders")

    /**
     * Only this adapter and the one for icon may yield null; the others feed fields that reject
     * null.
     */
    private val nullableAddressAdapter: JsonAdapter<Address?> = moshi.adapter(Address::class.java,
            emptySet(), "address")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "changeRequiresReload")

    private val optionViewAdapter: JsonAdapter<OptionView> = moshi.adapter(OptionView::class.java,
            emptySet(), "view")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "icon")

    /**
     * The reflective constructor lookup runs on the first fromJson call and is reused afterwards.
     * Volatile makes the stored reference visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<OptionAddress>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("OptionAddress").append(')')
    }

    override fun fromJson(reader: JsonReader): OptionAddress {
        var mAddressType: AddressType? = null
        var placeholders: List<String>? = null
        var address: Address? = null
        var id: String? = null
        var changeRequiresReload: Boolean? = null
        var isReadonly: Boolean? = null
        var isMandatory: Boolean? = null
        var title: String? = null
        var view: OptionView? = null
        var icon: String? = null
        // Each bit marks a constructor parameter as taking its default. It starts with all bits
        // set; only bit 8, for view, has an effect, since view is the only parameter with a
        // default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra server fields
                    // do not fail parsing. A repeated known key overwrites the earlier value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null fails here at once, while a key that is simply absent
                    // fails only later, in the missingProperty checks.
                    mAddressType = addressTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mAddressType",
                            "adress_art", reader)
                }
                1 -> {
                    placeholders = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("placeholders",
                            "placeholder", reader)
                }
                // For "wert" and "icon", a null value and an absent key both leave the variable
                // null.
                2 -> address = nullableAddressAdapter.fromJson(reader)
                3 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                4 -> changeRequiresReload = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("changeRequiresReload",
                        "reload", reader)
                5 -> isReadonly = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isReadonly",
                        "readonly", reader)
                6 -> isMandatory = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isMandatory",
                        "pflicht", reader)
                7 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "titel",
                        reader)
                8 -> {
                    view = optionViewAdapter.fromJson(reader) ?: throw Util.unexpectedNull("view", "view",
                            reader)
                    // Clearing bit 8 (256) makes the constructor use the parsed view. For example,
                    // -1 (0xffffffff) and 0xfffffeff gives 0xfffffeff. When "view" is absent, the
                    // bit stays set and a null view is replaced by OptionView.DEFAULT.
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> icon = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // The parameter types are the ten properties in declaration order, with booleans as
        // primitives, followed by the int mask and the marker. The list must match that
        // constructor exactly, or the lookup throws.
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<OptionAddress> = this.constructorRef ?: OptionAddress::class.java.getDeclaredConstructor(
                AddressType::class.java, List::class.java, Address::class.java, String::class.java,
                Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, String::class.java, OptionView::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        // Required fields that never appeared throw here, naming both the property and its JSON
        // key. view may be null, which is only valid because its mask bit then stays set.
        return localConstructor.newInstance(
            mAddressType ?: throw Util.missingProperty("mAddressType", "adress_art", reader),
            placeholders ?: throw Util.missingProperty("placeholders", "placeholder", reader),
            address,
            id ?: throw Util.missingProperty("id", "id", reader),
            changeRequiresReload ?: throw Util.missingProperty("changeRequiresReload", "reload",
                    reader),
            isReadonly ?: throw Util.missingProperty("isReadonly", "readonly", reader),
            isMandatory ?: throw Util.missingProperty("isMandatory", "pflicht", reader),
            title ?: throw Util.missingProperty("title", "titel", reader),
            view,
            /* icon = */ icon,
            /* mask0 = */ mask0,
            /* DefaultConstructorMarker = */ null)
    }

    /**
     * A null value is not written as JSON null; callers must use nullSafe() for that.
     */
    override fun toJson(writer: JsonWriter, value: OptionAddress?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Nullable address and icon are written through their nullable adapters, so whether their
        // keys appear depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("adress_art")
        addressTypeAdapter.toJson(writer, value.mAddressType)
        writer.name("placeholder")
        listOfStringAdapter.toJson(writer, value.placeholders)
        writer.name("wert")
        nullableAddressAdapter.toJson(writer, value.address)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("reload")
        booleanAdapter.toJson(writer, value.changeRequiresReload)
        writer.name("readonly")
        booleanAdapter.toJson(writer, value.isReadonly)
        writer.name("pflicht")
        booleanAdapter.toJson(writer, value.isMandatory)
        writer.name("titel")
        stringAdapter.toJson(writer, value.title)
        writer.name("view")
        optionViewAdapter.toJson(writer, value.view)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value.icon)
        writer.endObject()
    }
}
