/*
 * Converts PaymentInstrument to and from a JSON object keyed "betrag", "titel" and "icon".
 * fromJson collects the fields into nullable locals, skips unknown keys and fails on a null or
 * missing amount or title. For example, {"betrag": 9.5, "titel": "Card", "x": 1} yields amount
 * 9.5, title "Card" and icon null, and "x" is skipped. toJson writes all three names in a fixed
 * order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("ClassName")
class PaymentInstrumentJsonAdapter(moshi: Moshi) : JsonAdapter<PaymentInstrument>() {

  /**
   * The indices 0, 1 and 2 from selectName map to amount, title and icon in the when in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("betrag", "titel", "icon")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java,
      emptySet(), "amount")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "title")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "icon")

  override fun fromJson(reader: JsonReader): PaymentInstrument {
    // Boxed and nullable, so that an absent "betrag" can be told apart from any real number,
    // including 0.0.
    var amount: Double? = null
    var title: String? = null
    var icon: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null amount fails here, while an absent amount fails later when the object is
        // built.
        0 -> amount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount", "betrag", reader)
        1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "titel", reader)
        // A null or absent icon stays null without error.
        2 -> icon = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PaymentInstrument(
        amount = amount ?: throw Util.missingProperty("amount", "betrag", reader),
        title = title ?: throw Util.missingProperty("title", "titel", reader),
        icon = icon
    )
  }

  override fun toJson(writer: JsonWriter, value: PaymentInstrument?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("betrag")
    doubleAdapter.toJson(writer, value.amount)
    writer.name("titel")
    stringAdapter.toJson(writer, value.title)
    writer.name("icon")
    // A null icon is written as null, or dropped together with its name when the writer does not
    // serialize nulls.
    nullableStringAdapter.toJson(writer, value.icon)
    writer.endObject()
  }

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PaymentInstrument").append(')') }
}
