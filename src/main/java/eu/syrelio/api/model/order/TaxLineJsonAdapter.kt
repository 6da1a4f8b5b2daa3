/*
 * Reads and writes TaxLine as a JSON object with the keys mwst_satz and betrag, and decodes both
 * with one double adapter from the given Moshi. Reading skips unknown keys and accepts any key
 * order, but it needs both values. Writing emits both keys.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TaxLineJsonAdapter(moshi: Moshi) : JsonAdapter<TaxLine>() {
  private val options: JsonReader.Options = JsonReader.Options
      .of("mwst_satz", "betrag")
  /**
   * The primitive double type is requested, but fromJson still returns a nullable Double, so the
   * null checks below are still needed.
   */
  private val doubleAdapter: JsonAdapter<Double> =
      moshi.adapter(Double::class.javaPrimitiveType!!, emptySet(), "taxPercent")

  override fun fromJson(reader: JsonReader): TaxLine? {
    reader.beginObject()
    var taxPercent: Double? = null
    var amount: Double? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> taxPercent = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("taxPercent",
            "mwst_satz", reader)
        1 -> amount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount", "betrag",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"mwst_satz":19.0,"betrag":3.8} this yields TaxLine(19.0, 3.8); if betrag is missing, it
    // throws a missing-property error that names amount.
    return TaxLine(
        taxPercent ?: throw Util.missingProperty("taxPercent", "mwst_satz", reader),
        amount ?: throw Util.missingProperty("amount", "betrag", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: TaxLine?) {
    // Passing null throws, so callers that write nullable values must wrap this adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mwst_satz")
    doubleAdapter.toJson(writer, value.taxPercent)
    writer.name("betrag")
    doubleAdapter.toJson(writer, value.amount)
    writer.endObject()
  }

  /**
   * The capacity of 29 is the exact length: 21 for the prefix, 7 for TaxLine and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(29) {
    append("GeneratedJsonAdapter(").append("TaxLine").append(')')
  }
}
