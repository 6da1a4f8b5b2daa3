/*
 * Converts NotificationItem to and from a JSON object with keys icon, text, kurztext and id.
 * fromJson accepts the keys in any order. It lets icon and kurztext be null or absent but requires
 * text and id to be present and non-null, and it builds the item after the object closes. toJson
 * writes all four keys in that fixed order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NotificationItemJsonAdapter(moshi: Moshi) : JsonAdapter<NotificationItem>() {
    private val options: JsonReader.Options = JsonReader.Options.of("icon",
        "text",
        "kurztext",
        "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "icon")

    /**
     * The adapter's type is nullable, so text and id are kept non-null by the elvis checks in
     * fromJson and not by the adapter itself.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "text")

    override fun toString(): String {
        val result = StringBuilder(38)
        result.append("GeneratedJsonAdapter(").append("NotificationItem").append(')')
        return result.toString()
    }

    override fun fromJson(reader: JsonReader): NotificationItem {
        reader.beginObject()
        var icon: String? = null
        var text: String? = null
        var shortText: String? = null
        var id: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // One adapter serves both optional fields, and a missing key simply leaves its
                // local null.
                0 -> icon = nullableStringAdapter.fromJson(reader)
                1 -> text = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("text", "text", reader)
                2 -> shortText = nullableStringAdapter.fromJson(reader)
                3 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent text or id throws missingProperty here, whereas an explicit null already threw
        // unexpectedNull inside the loop.
        return NotificationItem(icon,
            text
            ?: throw Util.missingProperty("text", "text", reader),
            shortText,
            id
            ?: throw Util.missingProperty("id", "id", reader))
    }

    override fun toJson(writer: JsonWriter, value: NotificationItem?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("icon")
        // Whether a null icon or kurztext appears as an explicit null or is dropped with its key
        // depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.icon)
        writer.name("text")
        stringAdapter.toJson(writer, value.text)
        writer.name("kurztext")
        nullableStringAdapter.toJson(writer, value.shortText)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.endObject()
    }
}
