/*
 * Converts ProductInfo to and from a JSON object with the keys "icons" and "titel", passing the
 * list and string values to adapters taken from the shared Moshi instance. Reading gathers both
 * values into nullable locals and builds the object only after endObject. Writing always emits
 * both keys in that fixed order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class ProductInfoJsonAdapter(moshi: Moshi) : JsonAdapter<ProductInfo>() {
  /**
   * The order matters: selectName returns 0 for "icons" and 1 for "titel", and the when branches
   * in fromJson rely on those indexes.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("icons", "titel")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "icons")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter<String>(String::class.java, emptySet(), "title")

  override fun fromJson(reader: JsonReader): ProductInfo {
    var icons: List<String>? = null
    var title: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // An explicit JSON null for either key throws at once. A key that never appears throws only
      // after the object is closed. Unknown keys return -1 and are skipped along with their
      // values.
      when (reader.selectName(options)) {
        0 -> icons = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icons",
            "icons", reader)
        1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
            "titel", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProductInfo(
        icons = icons ?: throw Util.missingProperty("icons", "icons", reader),
        title = title ?: throw Util.missingProperty("title", "titel", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ProductInfo?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("icons")
    listOfStringAdapter.toJson(writer, value.icons)
    writer.name("titel")
    stringAdapter.toJson(writer, value.title)
    writer.endObject()
  }

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ProductInfo").append(')') }
}
