/*
 * Converts OptionTextField objects to and from JSON objects, handing each field to a per-type
 * Moshi adapter that is fetched once when the adapter is built. Reading walks the object's keys
 * and matches each one by its index in a fixed name table. It rejects explicit nulls for required
 * fields, then builds the instance through Kotlin's default-argument constructor, which is looked
 * up by reflection and cached. A bit mask passed to that constructor says which parameters keep
 * their declared defaults. Errors tell apart a key given as JSON null from a key that is absent.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OptionTextFieldJsonAdapter(moshi: Moshi) : JsonAdapter<OptionTextField>() {

    /**
     * The position of each name here is the index that selectName returns and that the when
     * branches below match on, so reordering or inserting a name shifts every branch.
     */
    private val options = JsonReader.Options.of(
        "wert",
        "min",
        "max",
        "eingabe_typ",
        "platzhalter",
        "id",
        "reload",
        "readonly",
        "pflicht",
        "titel",
        "view",
        "icon"
    )

    /**
     * stringAdapter serves value, id and title, and fromJson rejects nulls from it.
     * nullableStringAdapter serves placeholder and icon, whose nulls are kept as they are.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "value")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "min")
    private val textInputTypeAdapter: JsonAdapter<TextInputType> =
        moshi.adapter(TextInputType::class.java, emptySet(), "inputType")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "placeholder")
    /**
     * One booleanAdapter instance serves all three flags, reload, readonly and pflicht, just as
     * intAdapter serves both min and max.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "changeRequiresReload")
    private val optionViewAdapter: JsonAdapter<OptionView> =
        moshi.adapter(OptionView::class.java, emptySet(), "view")

    @Volatile
    private var constructorRef: Constructor<OptionTextField>? = null

    override fun fromJson(reader: JsonReader): OptionTextField {

        // Each local stays null until its key is read. A null after the loop therefore means the
        // key never appeared, and it is reported through missingProperty rather than
        // unexpectedNull.
        var value: String? = null
        var min: Int? = null
        var max: Int? = null
        var inputType: TextInputType? = null
        var placeholder: String? = null
        var id: String? = null
        var changeRequiresReload: Boolean? = null
        var isReadonly: Boolean? = null
        var isMandatory: Boolean? = null
        var title: String? = null
        var view: OptionView? = null
        var icon: String? = null
        // Bits still set mark parameters that take their default value
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    value = stringAdapter.fromJson(reader)
                    // An explicit JSON null for a required key fails here at once, and the error
                    // names both the Kotlin property and the JSON key.
                    if (value == null) throw Util.unexpectedNull("value_", "wert", reader)
                }
                1 -> min = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("min", "min", reader)
                2 -> max = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("max", "max", reader)
                3 -> {
                    inputType = textInputTypeAdapter.fromJson(reader)
                    if (inputType == null) throw Util.unexpectedNull("inputType", "eingabe_typ", reader)
                }
                // placeholder accepts null and clears no mask bit, so a JSON null and a missing
                // key both reach the constructor as null.
                4 -> placeholder = nullableStringAdapter.fromJson(reader)
                5 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) throw Util.unexpectedNull("id", "id", reader)
                }
                6 -> changeRequiresReload = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("changeRequiresReload", "reload", reader)
                7 -> isReadonly = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("isReadonly", "readonly", reader)
                8 -> isMandatory = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("isMandatory", "pflicht", reader)
                9 -> {
                    title = stringAdapter.fromJson(reader)
                    if (title == null) throw Util.unexpectedNull("title", "titel", reader)
                }
                10 -> {
                    // Clearing bit 10 (0x400), which is view's position among the constructor
                    // parameters, turns -1 into 0xfffffbff. If view never appears, bit 10 stays
                    // set and the constructor replaces the null passed for view with view's
                    // declared default.
                    view = optionViewAdapter.fromJson(reader)
                    if (view == null) throw Util.unexpectedNull("view", "view", reader)
                    // "view" was given, so its default is not used
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> icon = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Kotlin's synthetic constructor that fills in defaults according to the mask
        val localConstructor: Constructor<OptionTextField> = this.constructorRef
            ?: OptionTextField::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                TextInputType::class.java,
                String::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                String::class.java,
                OptionView::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

        // Required values are checked in parameter order, so when several keys are missing the
        // first one reported is value. view and icon are passed as read, mask0 selects the
        // defaults, and the final null fills the constructor-marker slot.
        return localConstructor.newInstance(
            value ?: throw Util.missingProperty("value_", "wert", reader),
            min ?: throw Util.missingProperty("min", "min", reader),
            max ?: throw Util.missingProperty("max", "max", reader),
            inputType ?: throw Util.missingProperty("inputType", "eingabe_typ", reader),
            placeholder,
            id ?: throw Util.missingProperty("id", "id", reader),
            changeRequiresReload
                ?: throw Util.missingProperty("changeRequiresReload", "reload", reader),
            isReadonly ?: throw Util.missingProperty("isReadonly", "readonly", reader),
            isMandatory ?: throw Util.missingProperty("isMandatory", "pflicht", reader),
            title ?: throw Util.missingProperty("title", "titel", reader),
            view,
            icon,
            mask0,
            null
        )
    }

    /**
     * Writes all twelve keys in the same order as options, even where a value equals its default.
     * For a null placeholder or icon, whether the key appears depends on the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: OptionTextField?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("wert")
        stringAdapter.toJson(writer, value.value)
        writer.name("min")
        intAdapter.toJson(writer, value.min)
        writer.name("max")
        intAdapter.toJson(writer, value.max)
        writer.name("eingabe_typ")
        textInputTypeAdapter.toJson(writer, value.inputType)
        writer.name("platzhalter")
        nullableStringAdapter.toJson(writer, value.placeholder)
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

    override fun toString(): String {
        // The capacity 37 is the exact length of the result: 21 characters for the prefix, 15 for
        // the class name and 1 for the closing parenthesis.
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("OptionTextField").append(')')
        }
    }

}
