/*
 * Reads and writes a BrowserInfo as a JSON object with the single key userAgent. fromJson keeps
 * the last userAgent value seen and skips any other key together with its value. toJson hands the
 * key to the writer with the value, which may be null.
 */
package eu.syrelio.api.model.payment.process

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BrowserInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BrowserInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("userAgent")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "userAgent")

  override fun fromJson(reader: JsonReader): BrowserInfo {
    var userAgent: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> userAgent = nullableStringAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BrowserInfo(
        userAgent
    )
  }

  override fun toJson(writer: JsonWriter, value: BrowserInfo?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userAgent")
    nullableStringAdapter.toJson(writer, value.userAgent)
    writer.endObject()
  }

  /**
   * The capacity 33 is the exact length of the result: 21 characters of prefix, 11 of the type
   * name and the closing parenthesis.
   */
  override fun toString(): String = buildString(33) {
    append("GeneratedJsonAdapter(").append("BrowserInfo").append(')')
  }
}
