/*
 * Reads and writes OptionHelp as a JSON object through Moshi. Construction fetches one adapter per
 * value type from the Moshi instance. fromJson fills local nullable slots key by key and builds
 * the object after the closing brace is read. toJson writes every property under its key in a
 * fixed order. filter and icon may be absent or null, view falls back to OptionView.DEFAULT when
 * absent, and the other five keys are required.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION")
public class OptionHelpJsonAdapter(moshi: Moshi) : JsonAdapter<OptionHelp>() {
    /**
     * Index order must match the when branches in fromJson, so filter is 0 and icon is 7.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("filter", "id", "reload",
            "readonly", "pflicht", "titel", "view", "icon")

    /**
     * Shared by filter and icon, the two keys that accept a JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "filter")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java, emptySet(), "changeRequiresReload")

    private val optionViewAdapter: JsonAdapter<OptionView> =
            moshi.adapter(OptionView::class.java, emptySet(), "view")

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun fromJson(reader: JsonReader): OptionHelp {
        // A null slot means the key has not been read; a repeated key keeps its last value.
        var filter: String? = null
        var id: String? = null
        var changeRequiresReload: Boolean? = null
        var isReadonly: Boolean? = null
        var isMandatory: Boolean? = null
        var title: String? = null
        var view: OptionView? = null
        var icon: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown name yields -1. Its name and its whole value, nested or not, are skipped
            // so parsing resumes at the next key.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A null and an absent filter both end up as null in the resulting OptionHelp.
                0 -> filter = nullableStringAdapter.fromJson(reader)
                1 -> {
                    // An explicit null throws unexpectedNull here, while a missing key throws
                    // missingProperty during construction below.
                    id = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("id", "id", reader)
                }
                2 -> {
                    changeRequiresReload = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("changeRequiresReload", "reload", reader)
                }
                3 -> {
                    isReadonly = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("isReadonly", "readonly", reader)
                }
                4 -> {
                    isMandatory = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("isMandatory", "pflicht", reader)
                }
                5 -> {
                    title = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("title", "titel", reader)
                }
                6 -> {
                    // Unlike filter and icon, a present view may not be null, although the key may
                    // be left out.
                    view = optionViewAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("view", "view", reader)
                }
                7 -> icon = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Required slots are checked in argument order. An object with only "id" and "titel" fails
        // first on changeRequiresReload, reported under key "reload".
        return OptionHelp(
                filter = filter,
                id = id ?: throw Util.missingProperty("id", "id", reader),
                changeRequiresReload = changeRequiresReload ?: throw Util.missingProperty(
                        "changeRequiresReload", "reload", reader),
                isReadonly = isReadonly ?: throw Util.missingProperty("isReadonly", "readonly",
                        reader),
                isMandatory = isMandatory ?: throw Util.missingProperty("isMandatory", "pflicht",
                        reader),
                title = title ?: throw Util.missingProperty("title", "titel", reader),
                view = view ?: OptionView.DEFAULT,
                icon = icon
        )
    }

    override fun toJson(writer: JsonWriter, value: OptionHelp?) {
        // A null OptionHelp is rejected here; the nullSafe() wrapper named in the message handles
        // null instead.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("filter")
        nullableStringAdapter.toJson(writer, value.filter)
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

    /**
     * Returns a fixed label naming the adapted class; 32 is only the builder's initial capacity.
     */
    override fun toString(): String {
        return StringBuilder(32).append("GeneratedJsonAdapter(").append("OptionHelp").append(')').toString()
    }
}
