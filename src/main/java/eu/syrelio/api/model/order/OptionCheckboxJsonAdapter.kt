/*
 * Converts OptionCheckbox to and from JSON objects keyed by German wire names, delegating each
 * field to a Moshi adapter fetched once when this adapter is built. Reading collects fields into
 * nullable locals and records in a bit mask whether view was supplied. It then builds the object
 * through a cached reflective constructor that fills in the view default. Writing emits all eight
 * names in a fixed order, and the constructor cache is the only state kept between calls.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OptionCheckboxJsonAdapter(moshi: Moshi) : JsonAdapter<OptionCheckbox>() {

    /**
     * The order of these names fixes the indices that selectName returns in fromJson, so
     * reordering them means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("wert", "id", "reload",
        "readonly", "pflicht", "titel", "view", "icon")

    /**
     * One Boolean adapter is shared by the checked, reload, readonly and mandatory fields.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
        emptySet(), "checked")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "id")

    private val optionViewAdapter: JsonAdapter<OptionView> = moshi.adapter<OptionView>(OptionView::class.java,
        emptySet(), "view")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "icon")

    @Volatile
    private var constructorRef: Constructor<OptionCheckbox>? = null

    override fun fromJson(reader: JsonReader): OptionCheckbox {
        var checked: Boolean? = null
        var id: String? = null
        var changeRequiresReload: Boolean? = null
        var isReadonly: Boolean? = null
        var isMandatory: Boolean? = null
        var title: String? = null
        var view: OptionView? = null
        var icon: String? = null
        // Each set bit asks the constructor to use that parameter's default; starting at -1 sets
        // them all, and only bit 6, for view, is ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    checked = booleanAdapter.fromJson(reader)
                    // A key present with an explicit JSON null fails here, which is a different
                    // error from the missing-key error raised when the object is built.
                    if (checked == null) {
                        throw Util.unexpectedNull("checked", "wert", reader)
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
                6 -> {
                    view = optionViewAdapter.fromJson(reader)
                    if (view == null) {
                        throw Util.unexpectedNull("view", "view", reader)
                    }

                    // view was given, so clear its default bit: $mask = $mask and (1 shl 6).inv()
                    mask0 = mask0 and -65
                }
                // Unlike the other fields, icon accepts an explicit null, and an absent icon is
                // simply passed on as null.
                7 -> {
                    icon = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reflectively invoke the synthetic defaults constructor
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<OptionCheckbox> = this.constructorRef
            ?: OptionCheckbox::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, String::class.java, OptionView::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).let {
                this.constructorRef = it
                it
            }
        // Required fields that never appeared throw a missing-property error here. For input
        // without view, mask0 stays -1 and view is null, so the constructor substitutes
        // OptionView.DEFAULT; with view present, mask0 is -65 and the parsed value is kept.
        return localConstructor.newInstance(
            checked ?: throw Util.missingProperty("checked", "wert", reader),
            id ?: throw Util.missingProperty("id", "id", reader),
            changeRequiresReload ?: throw Util.missingProperty("changeRequiresReload", "reload", reader),
            isReadonly ?: throw Util.missingProperty("isReadonly", "readonly", reader),
            isMandatory ?: throw Util.missingProperty("isMandatory", "pflicht", reader),
            title ?: throw Util.missingProperty("title", "titel", reader),
            view,
            icon,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: OptionCheckbox?) {
        // Null input is refused here; only a nullSafe wrapper around this adapter can write it.
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written, view included even when it holds the default, in the same order
        // as the options table.
        writer.beginObject()
        writer.name("wert")
        booleanAdapter.toJson(writer, value_.checked)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("reload")
        booleanAdapter.toJson(writer, value_.changeRequiresReload)
        writer.name("readonly")
        booleanAdapter.toJson(writer, value_.isReadonly)
        writer.name("pflicht")
        booleanAdapter.toJson(writer, value_.isMandatory)
        writer.name("titel")
        stringAdapter.toJson(writer, value_.title)
        writer.name("view")
        optionViewAdapter.toJson(writer, value_.view)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the model type, shown when the adapter is printed.
     */
    override fun toString(): String {
        return StringBuilder(36)
            .append("GeneratedJsonAdapter(").append("OptionCheckbox").append(')')
            .toString()
    }
}
