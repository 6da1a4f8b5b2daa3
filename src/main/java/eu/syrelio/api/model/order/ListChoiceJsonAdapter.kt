/*
 * Reads and writes ListChoice as a JSON object whose four keys, text, id, kurztext and icon, all
 * hold strings and share one String delegate from Moshi. fromJson accepts the keys in any order
 * and skips unknown ones. toJson writes the four keys in a fixed order and refuses a null
 * ListChoice.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ListChoiceJsonAdapter(moshi: Moshi) : JsonAdapter<ListChoice>() {
  private val options: JsonReader.Options = JsonReader.Options.of("text", "id", "kurztext",
      "icon")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  override fun fromJson(reader: JsonReader): ListChoice {
    reader.beginObject()
    var text: String? = null
    var id: String? = null
    var shortText: String? = null
    var icon: String? = null
    while (reader.hasNext()) {
      // selectName gives 0 to 3 in the order of options, or -1 for a key not listed there.
      when (reader.selectName(options)) {
        0 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
            reader)
        2 -> shortText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shortText",
            "kurztext", reader)
        3 -> icon = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icon", "icon",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This runs only after endObject, so a missing key is reported once the whole object is
    // consumed. An empty object {} fails on text first, because the named arguments are evaluated
    // in the order written.
    return ListChoice(
        text = text ?: throw Util.missingProperty("text", "text", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader),
        shortText = shortText ?: throw Util.missingProperty("shortText", "kurztext", reader),
        icon = icon ?: throw Util.missingProperty("icon", "icon", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ListChoice?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    stringAdapter.toJson(writer, value.text)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("kurztext")
    stringAdapter.toJson(writer, value.shortText)
    writer.name("icon")
    stringAdapter.toJson(writer, value.icon)
    writer.endObject()
  }

  /**
   * 32 is 21 characters of prefix, plus 10 for ListChoice, plus 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(32) {
    append("GeneratedJsonAdapter(").append("ListChoice").append(')')
  }
}
