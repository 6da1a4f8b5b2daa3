/*
 * Converts OptionMore objects to and from JSON objects with German keys such as "optionen",
 * "titel" and "pflicht". Reading stores each recognised key in its own local while walking the
 * object, then builds the result through OptionMore's constructor that takes a default mask.
 * Writing emits every key in a fixed order. Each property uses a delegate adapter obtained from
 * the Moshi instance once, at construction, and shared by all later calls.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OptionMoreJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OptionMore>() {
    /**
     * Key order matters: selectName returns the position in this list, and the branches 0 to 7 in
     * fromJson depend on it, so any key added or moved here must be matched there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("optionen", "id", "reload",
        "readonly", "pflicht", "titel", "view", "icon")

    /**
     * Reads and writes the "optionen" array; its elements are ProductOption of any value type, so
     * how each element is parsed is left to whatever ProductOption adapter the Moshi instance
     * supplies.
     */
    private val listOfProductOptionOfNullableAnyAdapter: JsonAdapter<List<ProductOption<*>>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            Types.newParameterizedType(ProductOption::class.java, Types.subtypeOf(Any::class.java))),
            emptySet(),
            "moreOptions")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * One primitive boolean adapter serves reload, readonly and pflicht.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "changeRequiresReload")

    private val optionViewAdapter: JsonAdapter<OptionView> =
        moshi.adapter(OptionView::class.java, emptySet(), "view")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "icon")

    /**
     * Concurrent first calls may each look the constructor up and store it; this is harmless
     * because they all find the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<OptionMore>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("OptionMore").append(')')
    }

    /**
     * A key given as JSON null fails at once with unexpectedNull, while a key that never appears
     * fails after the loop with missingProperty. For example, {"id": null} stops in the id branch,
     * but an object that lacks "titel" is read to the end and then throws. Only icon accepts null.
     */
    override fun fromJson(reader: JsonReader): OptionMore? {
        var moreOptions: List<ProductOption<*>>? = null
        var id: String? = null
        var changeRequiresReload: Boolean? = null
        var isReadonly: Boolean? = null
        var isMandatory: Boolean? = null
        var title: String? = null
        var view: OptionView? = null
        var icon: String? = null
        // With all bits set, every defaultable parameter takes its default; a branch clears a
        // parameter's bit when the JSON supplied its value.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    moreOptions = listOfProductOptionOfNullableAnyAdapter.fromJson(reader)
                    if (moreOptions == null) {
                        throw Util.unexpectedNull("moreOptions", "optionen", reader)
                    }
                }
                1 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                2 -> {
                    changeRequiresReload = booleanAdapter.fromJson(reader)
                    if (changeRequiresReload == null) {
                        throw Util.unexpectedNull("changeRequiresReload", "reload", reader)
                    }
                }
                3 -> {
                    isReadonly = booleanAdapter.fromJson(reader)
                    if (isReadonly == null) {
                        throw Util.unexpectedNull("isReadonly", "readonly", reader)
                    }
                }
                4 -> {
                    isMandatory = booleanAdapter.fromJson(reader)
                    if (isMandatory == null) {
                        throw Util.unexpectedNull("isMandatory", "pflicht", reader)
                    }
                }
                5 -> {
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw Util.unexpectedNull("title", "titel", reader)
                    }
                }
                // 0xffffffbf is -1 with only bit 6 (value 64) cleared, which marks the seventh
                // constructor parameter, view, as supplied.
                6 -> {
                    view = optionViewAdapter.fromJson(reader)
                    if (view == null) {
                        throw Util.unexpectedNull("view", "view", reader)
                    }
                    // view was supplied, so the defaults constructor must not replace it
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    icon = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown keys are consumed, both name and value, so extra fields in the JSON
                    // are ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The parameter list mirrors OptionMore's eight properties, followed by the int mask and
        // the marker that the Kotlin defaults constructor takes.
        val localConstructor = constructorRef ?:
            OptionMore::class.java.getDeclaredConstructor(List::class.java, String::class.java,
                Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                String::class.java, OptionView::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }

        // When "view" is absent, view is still null here; its mask bit stays set, so the
        // constructor supplies the default instead.
        val result = localConstructor.newInstance(
            moreOptions ?: throw Util.missingProperty("moreOptions", "optionen", reader),
            id ?: throw Util.missingProperty("id", "id", reader),
            changeRequiresReload
                ?: throw Util.missingProperty("changeRequiresReload", "reload", reader),
            isReadonly
                ?: throw Util.missingProperty("isReadonly", "readonly", reader),
            isMandatory
                ?: throw Util.missingProperty("isMandatory", "pflicht", reader),
            title ?:
                throw Util.missingProperty("title", "titel", reader),
            view,
            icon,
            mask,
            /* DefaultConstructorMarker */null
        )
        return result
    }

    /**
     * Writes all eight keys in the order of the options list; icon goes through the nullable
     * adapter, so a null icon does not throw.
     */
    override fun toJson(writer: JsonWriter, value: OptionMore?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("optionen")
        listOfProductOptionOfNullableAnyAdapter.toJson(writer, value.moreOptions)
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
