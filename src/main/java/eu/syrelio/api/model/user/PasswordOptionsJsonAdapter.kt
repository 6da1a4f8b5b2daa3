/*
 * Maps PasswordOptions to and from a JSON object in which "zahlung" holds isPaymentPasswordUsed
 * and "fahrten" holds isHistoryPasswordUsed, and reads and writes both through one Boolean
 * adapter. Both keys are required and neither may be null. Other keys are skipped, and toJson
 * writes both keys in the same order.
 */
package eu.syrelio.api.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PasswordOptionsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PasswordOptions>() {
  private val options: JsonReader.Options = JsonReader.Options.of("zahlung", "fahrten")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isPaymentPasswordUsed")

  override fun fromJson(reader: JsonReader): PasswordOptions {
    // These locals stay null until their key is read, so the build step can tell that a key was
    // absent. For example, {"zahlung":true} on its own fails with "fahrten" missing.
    var isPaymentPasswordUsed: Boolean? = null
    var isHistoryPasswordUsed: Boolean? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A later duplicate of the same key replaces the earlier value.
        0 -> isPaymentPasswordUsed = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("isPaymentPasswordUsed", "zahlung", reader)
        1 -> isHistoryPasswordUsed = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("isHistoryPasswordUsed", "fahrten", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name keeps the reader on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PasswordOptions(
        isPaymentPasswordUsed = isPaymentPasswordUsed ?:
            throw Util.missingProperty("isPaymentPasswordUsed", "zahlung", reader),
        isHistoryPasswordUsed = isHistoryPasswordUsed ?:
            throw Util.missingProperty("isHistoryPasswordUsed", "fahrten", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: PasswordOptions?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("zahlung")
    booleanAdapter.toJson(writer, value.isPaymentPasswordUsed)
    writer.name("fahrten")
    booleanAdapter.toJson(writer, value.isHistoryPasswordUsed)
    writer.endObject()
  }

  /**
   * The capacity of 37 is 21 for "GeneratedJsonAdapter(", 15 for "PasswordOptions" and 1 for ')'.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("PasswordOptions").append(')')
  }
}
