/*
 * Converts OptionInfoBox to and from JSON with Moshi. fromJson reads the object's fields in any
 * order into nullable locals and skips unknown keys. It then builds the instance through the
 * class's synthetic defaults constructor, so an absent view takes its declared default. toJson
 * writes all ten keys back in a fixed order. The delegate adapters come from the Moshi instance
 * passed in, and the constructor is cached after its first lookup.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
* JsonAdapter for [OptionInfoBox].
*/

class OptionInfoBoxJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OptionInfoBox>() {

    /**
     * The order fixes the indices that selectName returns in fromJson: "text" is 0 and "icon" is
     * 9. Reordering these names without changing the when branches would put values into the wrong
     * fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("text", "format",
            "wichtigkeit", "id", "reload", "readonly", "pflicht", "titel", "view", "icon")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "text")
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "format")
    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java, emptySet(), "changeRequiresReload")
    private val optionViewAdapter: JsonAdapter<OptionView> =
            moshi.adapter(OptionView::class.java, emptySet(), "view")

    @Volatile
    private var constructorRef: Constructor<OptionInfoBox>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("OptionInfoBox").append(')')
    }

    override fun fromJson(
        reader: JsonReader
    ): OptionInfoBox {
        var text: String? = null
        var format: String? = null
        var importance: String? = null
        var id: String? = null
        var changeRequiresReload: Boolean? = null
        var isReadonly: Boolean? = null
        var isMandatory: Boolean? = null
        var title: String? = null
        var view: OptionView? = null
        var icon: String? = null
        // Bit mask for the synthetic constructor, where a set bit tells it to use that parameter's
        // default. Starting at -1 marks every parameter as defaulted, and only view has a default.
        // Reading "view" clears bit 8 (view is the ninth parameter, index 8), so the constructor
        // takes the parsed value. Example: -1 and 0xfffffeff gives -257.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a required field fails here with unexpectedNull.
                    // An absent field is only caught after the loop, with missingProperty. Both
                    // messages carry the Kotlin name and the JSON name.
                    text = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text",
                            "text", reader)
                }
                1 -> {
                    // format and icon accept null, and they stay null when their keys are absent.
                    format = this.nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    importance = this.stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("importance", "wichtigkeit", reader)
                }
                3 -> {
                    id = this.stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("id", "id", reader)
                }
                4 -> {
                    changeRequiresReload = this.booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("changeRequiresReload", "reload", reader)
                }
                5 -> {
                    isReadonly = this.booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("isReadonly", "readonly", reader)
                }
                6 -> {
                    isMandatory = this.booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("isMandatory", "pflicht", reader)
                }
                7 -> {
                    title = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("title", "titel", reader)
                }
                8 -> {
                    // An explicit null view is rejected even though the property has a default;
                    // only leaving out the key yields OptionView.DEFAULT.
                    view = this.optionViewAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("view", "view", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    icon = this.nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // Reflectively invoke the synthetic defaults constructor

        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<OptionInfoBox> = this.constructorRef ?:
            OptionInfoBox::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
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
        // Any required field still null here was absent from the JSON and throws missingProperty.
        // view is passed as it stands, possibly null, because its mask bit stays set in that case
        // and the constructor substitutes the default. The Int mask and a null
        // DefaultConstructorMarker fill the last two slots that getDeclaredConstructor matched.
        return localConstructor.newInstance(
            text ?: throw Util.missingProperty("text", "text", reader),
            format,
            importance ?: throw Util.missingProperty("importance", "wichtigkeit",
                    reader),
            id ?: throw Util.missingProperty("id", "id", reader),
            changeRequiresReload ?: throw Util.missingProperty("changeRequiresReload",
                "reload", reader),
            isReadonly ?: throw Util.missingProperty("isReadonly", "readonly", reader),
            isMandatory ?: throw Util.missingProperty("isMandatory", "pflicht", reader),
            title ?: throw Util.missingProperty("title", "titel", reader),
            view,
            icon,
            mask0,
            // DefaultConstructorMarker
            null
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: OptionInfoBox?
    ) {
        // Null values are refused; callers that want null output must wrap the adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including format and icon when they are null; the nullable adapter
        // passes those nulls on to the writer.
        writer.beginObject()
        writer.name("text")
        // text, format and importance are private, so they are read through the getters; the other
        // fields are public overrides.
        this.stringAdapter.toJson(writer, value_.getText())

        writer.name("format")
        this.nullableStringAdapter.toJson(writer, value_.getFormat())

        writer.name("wichtigkeit")
        this.stringAdapter.toJson(writer, value_.getImportance())

        writer.name("id")
        this.stringAdapter.toJson(writer, value_.id)

        writer.name("reload")
        this.booleanAdapter.toJson(writer, value_.changeRequiresReload)

        writer.name("readonly")
        this.booleanAdapter.toJson(writer, value_.isReadonly)

        writer.name("pflicht")
        this.booleanAdapter.toJson(writer, value_.isMandatory)

        writer.name("titel")
        this.stringAdapter.toJson(writer, value_.title)

        writer.name("view")
        this.optionViewAdapter.toJson(writer, value_.view)

        writer.name("icon")
        this.nullableStringAdapter.toJson(writer, value_.icon)

        writer.endObject()
    }
}
