/*
 * Converts PaymentInput to and from a JSON object with the keys "anzeigetext" and "feldliste".
 * fromJson reads names in any order, keeps the last value when a key repeats and skips unknown
 * keys. It fails when "feldliste" is missing or null, while "anzeigetext" may be absent or null.
 * toJson always writes both names in a fixed order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("ClassName")
class PaymentInputJsonAdapter(moshi: Moshi) : JsonAdapter<PaymentInput>() {
  /**
   * Index 0 selects "anzeigetext" and index 1 selects "feldliste", matching the branches of the
   * when in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("anzeigetext", "feldliste")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "text")

  private val listOfInputFieldAdapter: JsonAdapter<List<InputField>> =
      moshi.adapter<List<InputField>>(Types.newParameterizedType(List::class.java,
      InputField::class.java), emptySet(), "fieldList")

  override fun fromJson(reader: JsonReader): PaymentInput {
    var text: String? = null
    var fieldList: List<InputField>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An absent key and an explicit JSON null both leave text as null.
        0 -> text = nullableStringAdapter.fromJson(reader)
        // An explicit null list fails at once with unexpectedNull.
        1 -> fieldList = listOfInputFieldAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("fieldList", "feldliste", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PaymentInput(
        text = text,
        fieldList = fieldList ?: throw Util.missingProperty("fieldList", "feldliste", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: PaymentInput?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("anzeigetext")
    // A null text is written as null, or dropped together with its name when the writer does not
    // serialize nulls.
    nullableStringAdapter.toJson(writer, value.text)
    writer.name("feldliste")
    listOfInputFieldAdapter.toJson(writer, value.fieldList)
    writer.endObject()
  }

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("PaymentInput").append(')') }
}
