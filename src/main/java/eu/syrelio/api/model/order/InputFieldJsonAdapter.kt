/*
 * Converts InputField to and from JSON for Moshi, using the keys listed in options. fromJson
 * gathers each key into a nullable local and then builds the field. It throws when any of the
 * eight non-null properties is missing or null, while function, wert, beschreibung, anzeige and
 * auswahl may be absent or null. toJson writes all thirteen keys in the same order as options. The
 * element adapters are looked up once from the Moshi instance when the adapter is built and are
 * reused on every call.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class InputFieldJsonAdapter(moshi: Moshi) : JsonAdapter<InputField>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "typ",
        "function",
        "min",
        "max",
        "pflicht",
        "readonly",
        "size",
        "titel",
        "wert",
        "beschreibung",
        "anzeige",
        "auswahl"
    )
    /**
     * Adapters depend only on type, so this one serves both id and titel. In the same way,
     * intAdapter serves min, max and size, and booleanAdapter serves pflicht and readonly.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val fieldTypeAdapter: JsonAdapter<FieldType> = moshi.adapter(FieldType::class.java, emptySet(), "type")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "function")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "min")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isMandatory")
    /**
     * Built for the parameterized type List<InputFieldChoice>, so Moshi hands each element to the
     * InputFieldChoice adapter; a JSON null gives a null list.
     */
    private val choicesAdapter: JsonAdapter<List<InputFieldChoice>?> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            InputFieldChoice::class.java
        ),
        emptySet(),
        "choices"
    )

    override fun fromJson(reader: JsonReader): InputField {
        reader.beginObject()
        var id: String? = null
        var type: FieldType? = null
        var function: String? = null
        var min: Int? = null
        var max: Int? = null
        var isMandatory: Boolean? = null
        var isReadonly: Boolean? = null
        var size: Int? = null
        var title: String? = null
        var value: String? = null
        var description: String? = null
        var displayName: String? = null
        var choices: List<InputFieldChoice>? = null

        // The index from selectName follows the order of options, so inserting a key there means
        // renumbering every branch below. Repeated keys overwrite earlier ones, and an explicit
        // null on a required key throws at once.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> type = fieldTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "typ", reader)
                // Nullable keys end up null both when absent and when sent as null, so the two
                // cases cannot be told apart afterwards.
                2 -> function = nullableStringAdapter.fromJson(reader)
                3 -> min = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("min", "min", reader)
                4 -> max = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("max", "max", reader)
                5 -> isMandatory = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isMandatory", "pflicht", reader)
                6 -> isReadonly = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isReadonly", "readonly", reader)
                7 -> size = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
                8 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "titel", reader)
                9 -> value = nullableStringAdapter.fromJson(reader)
                10 -> description = nullableStringAdapter.fromJson(reader)
                11 -> displayName = nullableStringAdapter.fromJson(reader)
                12 -> choices = choicesAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are skipped, name first and then value, so extra keys in the
                    // input do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A required local that is still null here means its key never appeared. For example, an
        // object without "size" throws missingProperty naming both size and its JSON key.
        return InputField(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            type = type ?: throw Util.missingProperty("type", "typ", reader),
            function = function,
            min = min ?: throw Util.missingProperty("min", "min", reader),
            max = max ?: throw Util.missingProperty("max", "max", reader),
            isMandatory = isMandatory ?: throw Util.missingProperty("isMandatory", "pflicht", reader),
            isReadonly = isReadonly ?: throw Util.missingProperty("isReadonly", "readonly", reader),
            size = size ?: throw Util.missingProperty("size", "size", reader),
            title = title ?: throw Util.missingProperty("title", "titel", reader),
            value = value,
            description = description,
            displayName = displayName,
            choices = choices
        )
    }

    override fun toJson(writer: JsonWriter, value: InputField?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("typ")
        fieldTypeAdapter.toJson(writer, value.type)
        writer.name("function")
        // Nullable values go through nullableStringAdapter; whether a null is written as key and
        // null or left out depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.function)
        writer.name("min")
        intAdapter.toJson(writer, value.min)
        writer.name("max")
        intAdapter.toJson(writer, value.max)
        writer.name("pflicht")
        booleanAdapter.toJson(writer, value.isMandatory)
        writer.name("readonly")
        booleanAdapter.toJson(writer, value.isReadonly)
        writer.name("size")
        intAdapter.toJson(writer, value.size)
        writer.name("titel")
        stringAdapter.toJson(writer, value.title)
        writer.name("wert")
        nullableStringAdapter.toJson(writer, value.value)
        writer.name("beschreibung")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("anzeige")
        nullableStringAdapter.toJson(writer, value.displayName)
        writer.name("auswahl")
        // The choices are written one by one with the element adapter, keeping their order; a null
        // list is written as null.
        choicesAdapter.toJson(writer, value.choices)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(InputField)"
}
