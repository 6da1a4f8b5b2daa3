/*
 * Converts PhoneData to and from a JSON object whose keys "anzeige" and "nummer" hold its title
 * and number, and one String adapter serves both fields. fromJson needs both keys to be present
 * with non-null strings, and toJson always writes both.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PhoneDataJsonAdapter(moshi: Moshi) : JsonAdapter<PhoneData>() {
  /**
   * selectName returns the index of the matched name in this list, so 0 means title and 1 means
   * number; the when branches below depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("anzeige", "nummer")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  override fun fromJson(reader: JsonReader): PhoneData {
    var title: String? = null
    var number: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
            "anzeige", reader)
        1 -> number = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("number",
            "nummer", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An explicit JSON null is rejected inside the loop, but a key that never appears fails only
    // here, after the whole object has been read.
    return PhoneData(
        title = title ?: throw Util.missingProperty("title", "anzeige", reader),
        number = number ?: throw Util.missingProperty("number", "nummer", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: PhoneData?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("anzeige")
    stringAdapter.toJson(writer, value.title)
    writer.name("nummer")
    stringAdapter.toJson(writer, value.number)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(PhoneData)"
}
