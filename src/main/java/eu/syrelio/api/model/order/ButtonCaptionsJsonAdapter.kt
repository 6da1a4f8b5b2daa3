/*
 * Reads and writes ButtonCaptions as a JSON object with the keys "startseite", "weitere" and
 * "farbe". fromJson matches names against the options table, skips unknown ones, and requires
 * "farbe" to be present and non-null. toJson writes the three keys in that order. The color goes
 * through an Int adapter looked up with the @HexColor qualifier found on this adapter's own field,
 * so Moshi applies whatever adapter is registered for that qualifier.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import eu.syrelio.api.model.HexColor

class ButtonCaptionsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ButtonCaptions>() {
    private val options: JsonReader.Options = JsonReader.Options.of("startseite", "weitere", "farbe")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "home")

    /**
     * The qualifier is read back from this field by name, so the string passed below must match
     * the field name and the annotation must stay on the field.
     */
    @field:HexColor
    private val intAtHexColorAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.java, Types.getFieldJsonQualifierAnnotations(ButtonCaptionsJsonAdapter::
                class.java, "intAtHexColorAdapter"), "color")

    override fun fromJson(reader: JsonReader): ButtonCaptions {
        var home: String? = null
        var more: String? = null
        // Int? so that an absent "farbe" can be told apart after the loop.
        var color: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    home = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    more = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    // A JSON null for "farbe" fails here, while an absent key fails later when the
                    // object is built.
                    color = intAtHexColorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("color",
                            "farbe", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped together with their values.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Text captions may stay null, but the color must have been read.
        return ButtonCaptions(
            home = home,
            more = more,
            color = color ?: throw Util.missingProperty("color", "farbe", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ButtonCaptions?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("startseite")
        nullableStringAdapter.toJson(writer, value.home)
        writer.name("weitere")
        nullableStringAdapter.toJson(writer, value.more)
        writer.name("farbe")
        // Written through the same @HexColor adapter that fromJson reads with.
        intAtHexColorAdapter.toJson(writer, value.color)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ButtonCaptions)"
    }
}
