/*
 * Reads and writes InputFieldChoice for Moshi, which finds this class through its name next to the
 * annotated model. fromJson stores each known key in a nullable local and builds the choice only
 * once all three are present. toJson writes the three keys in a fixed order. One String adapter
 * serves both name and id.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InputFieldChoiceJsonAdapter(moshi: Moshi) : JsonAdapter<InputFieldChoice>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "default", "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isDefault")

    override fun fromJson(reader: JsonReader): InputFieldChoice {
        reader.beginObject()
        var name: String? = null
        var isDefault: Boolean? = null
        var id: String? = null

        while (reader.hasNext()) {
            // selectName returns the key's index in options (0 name, 1 default, 2 id) or -1 for
            // any other key. A repeated key keeps its last value, and an explicit null throws
            // JsonDataException through unexpectedNull.
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> isDefault = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("isDefault", "default", reader)
                2 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)

                -1 -> {
                    // On -1 the name has not been consumed, so it is skipped before its value to
                    // keep the reader in step.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // An absent key leaves its local null and throws here; for example, {"name":"A","id":"1"}
        // fails because default is missing.
        return InputFieldChoice(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            isDefault = isDefault ?: throw Util.missingProperty("isDefault", "default", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: InputFieldChoice?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("default")
        booleanAdapter.toJson(writer, value.isDefault)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(InputFieldChoice)"
}
