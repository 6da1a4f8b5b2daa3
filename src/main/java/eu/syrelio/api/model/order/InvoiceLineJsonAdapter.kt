/*
 * Converts InvoiceLine values to and from JSON objects keyed by the German wire names titel,
 * nettobetrag, mwst_satz and bruttobetrag. fromJson reads the keys in any order and holds each
 * value in a nullable local. It builds the InvoiceLine only after the closing brace, so a null
 * value or an absent key ends in an exception. toJson always writes all four keys in one fixed
 * order. The String and Double delegates are fetched from Moshi once, at construction.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InvoiceLineJsonAdapter(moshi: Moshi) : JsonAdapter<InvoiceLine>() {
  /**
   * The order of the keys here sets the indexes that selectName returns, so it must stay in step
   * with branches 0 to 3 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("titel",
      "nettobetrag", "mwst_satz", "bruttobetrag")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "afterTax")

  override fun fromJson(reader: JsonReader): InvoiceLine {
    reader.beginObject()
    var title: String? = null
    var afterTax: Double? = null
    var taxPercent: Double? = null
    var preTax: Double? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value, while an explicit JSON null fails here at
        // once, naming both the property and the JSON key.
        0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "titel",
            reader)
        1 -> afterTax = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("afterTax",
            "nettobetrag", reader)
        2 -> taxPercent = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("taxPercent",
            "mwst_satz", reader)
        3 -> preTax = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("preTax",
            "bruttobetrag", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return InvoiceLine(
        title = title ?: throw Util.missingProperty("title", "titel", reader),
        afterTax = afterTax ?: throw Util.missingProperty("afterTax", "nettobetrag", reader),
        taxPercent = taxPercent ?: throw Util.missingProperty("taxPercent", "mwst_satz", reader),
        preTax = preTax ?: throw Util.missingProperty("preTax", "bruttobetrag", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: InvoiceLine?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("titel")
    stringAdapter.toJson(writer, value.title)
    writer.name("nettobetrag")
    doubleAdapter.toJson(writer, value.afterTax)
    writer.name("mwst_satz")
    doubleAdapter.toJson(writer, value.taxPercent)
    writer.name("bruttobetrag")
    doubleAdapter.toJson(writer, value.preTax)
    writer.endObject()
  }

  /**
   * Capacity 33 is exactly the length of GeneratedJsonAdapter(InvoiceLine): 21 + 11 + 1
   * characters.
   */
  override fun toString(): String = buildString(33) {
    append("GeneratedJsonAdapter(").append("InvoiceLine").append(')')
  }
}
