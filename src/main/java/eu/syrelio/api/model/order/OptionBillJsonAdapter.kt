/*
 * Reads and writes OptionBill as a JSON object with seven keys. fromJson decodes known keys
 * through shared delegate adapters and skips unknown ones. It throws on nulls or missing values
 * for the five required keys. It then builds the object through a cached defaults constructor, so
 * an omitted view becomes OptionView.DEFAULT. toJson writes every key in the same order as the
 * name table.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class OptionBillJsonAdapter(moshi: Moshi) : JsonAdapter<OptionBill>() {
  /**
   * The branch numbers in fromJson are indices into this list, so the two must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "reload", "readonly",
      "pflicht", "titel", "view", "icon")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * One boolean adapter serves reload, readonly and pflicht.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "changeRequiresReload")

  private val optionViewAdapter: JsonAdapter<OptionView> = moshi.adapter(OptionView::class.java,
      emptySet(), "view")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "icon")

  @Volatile
  private var constructorRef: Constructor<OptionBill>? = null

  override fun fromJson(reader: JsonReader): OptionBill {
    var id: String? = null
    var changeRequiresReload: Boolean? = null
    var isReadonly: Boolean? = null
    var isMandatory: Boolean? = null
    var title: String? = null
    var view: OptionView? = null
    var icon: String? = null
    // -1 sets every bit, marking each defaultable parameter as "use the declared default" until a
    // present value clears its bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Unmatched keys give -1. A key that appears twice keeps its last value.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for id throws, just as one for any required key does.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          changeRequiresReload = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "changeRequiresReload", "reload", reader)
        }
        2 -> {
          isReadonly = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isReadonly",
              "readonly", reader)
        }
        3 -> {
          isMandatory = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isMandatory",
              "pflicht", reader)
        }
        4 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "titel",
              reader)
        }
        5 -> {
          view = optionViewAdapter.fromJson(reader) ?: throw Util.unexpectedNull("view", "view",
              reader)
          // Clearing bit 5 (32) turns off the default for view, the sixth parameter: -1 and
          // 0xffffffdf leaves 0xffffffdf, so bit 5 is now zero.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          icon = nullableStringAdapter.fromJson(reader)
          // null icon is ok.
        }
      }
    }
    reader.endObject()
    // Reflectively invoke the synthetic defaults constructor lookup
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<OptionBill> = this.constructorRef ?:
        OptionBill::class.java.getDeclaredConstructor(String::class.java,
            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, String::class.java, OptionView::class.java,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).
            also { this.constructorRef = it }
    // Missing required keys throw here. If view was never read, its mask bit is still set, and the
    // constructor substitutes OptionView.DEFAULT for the null passed. Icon may be null whether it
    // was absent or explicitly null.
    return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        changeRequiresReload ?: throw Util.missingProperty("changeRequiresReload", "reload",
            reader),
        isReadonly ?: throw Util.missingProperty("isReadonly", "readonly", reader),
        isMandatory ?: throw Util.missingProperty("isMandatory", "pflicht", reader),
        title ?: throw Util.missingProperty("title", "titel", reader),
        view,
        icon,
        mask0,
        null
    )
  }

  /**
   * Writing a null OptionBill throws. Wrapping the adapter with nullSafe() is the way to allow it.
   */
  override fun toJson(writer: JsonWriter, value_: OptionBill?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("reload")
    booleanAdapter.toJson(writer, value_.changeRequiresReload)
    writer.name("readonly")
    booleanAdapter.toJson(writer, value_.isReadonly)
    writer.name("pflicht")
    booleanAdapter.toJson(writer, value_.isMandatory)
    writer.name("titel")
    stringAdapter.toJson(writer, value_.title)
    writer.name("view")
    optionViewAdapter.toJson(writer, value_.view)
    writer.name("icon")
    nullableStringAdapter.toJson(writer, value_.icon)
    writer.endObject()
  }

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("OptionBill").append(')')
  }
}
