/*
 * Converts between OptionPriceInfo objects and JSON objects with Moshi, using the JSON keys listed
 * in the options table. fromJson reads the keys in any order into local variables, skips keys it
 * does not know, and records whether "view" was present in a bit mask. It then builds the object
 * through a reflective constructor that also takes that mask, and caches the constructor in a
 * field shared across calls. toJson writes the same eleven keys back in a fixed order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OptionPriceInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OptionPriceInfo>() {
  /**
   * Each key's position here is the index that selectName returns, so the when branches in
   * fromJson must keep the same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("preis_betrag",
      "preis_text", "price_typ", "preis_waehrung", "id", "reload", "readonly", "pflicht", "titel",
      "view", "icon")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "amount")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "priceType")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "changeRequiresReload")

  private val optionViewAdapter: JsonAdapter<OptionView> = moshi.adapter(OptionView::class.java,
      emptySet(), "view")

  @Volatile
  private var constructorRef: Constructor<OptionPriceInfo>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("OptionPriceInfo").append(')')
  }

  /**
   * A local left null means its key never appeared, which becomes missingProperty below for
   * required fields. An explicit JSON null on a required field fails at once with unexpectedNull
   * instead.
   */
  override fun fromJson(reader: JsonReader): OptionPriceInfo {
    var amount: Double? = null
    var text: String? = null
    var priceType: String? = null
    var currency: String? = null
    var id: String? = null
    var changeRequiresReload: Boolean? = null
    var readonly: Boolean? = null
    var mandatory: Boolean? = null
    var title: String? = null
    var view: OptionView? = null
    var icon: String? = null
    // All bits set at first: in Kotlin's default-argument constructor, a set bit asks for the
    // declared default of the parameter at that position.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are consumed and ignored rather than rejected.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          amount = doubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("amount", "preis_betrag", reader)
        }
        1 -> {
          text = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("text", "preis_text", reader)
        }
        2 -> {
          // price_typ and icon accept null or absence, and either way they stay null.
          priceType = nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          currency = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("currency", "preis_waehrung", reader)
        }
        4 -> {
          id = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("id", "id", reader)
        }
        5 -> {
          changeRequiresReload = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("changeRequiresReload", "reload", reader)
        }
        6 -> {
          readonly = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isReadonly", "readonly", reader)
        }
        7 -> {
          mandatory = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isMandatory", "pflicht", reader)
        }
        8 -> {
          title = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("title", "titel", reader)
        }
        9 -> {
          view = optionViewAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("view", "view", reader)
          // view was set explicitly, so its default must not be applied
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          icon = nullableStringAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    // The constructor takes the eleven properties in declaration order, then the Int mask, then
    // the marker type; the types must match OptionPriceInfo's constructor exactly or the lookup
    // throws.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<OptionPriceInfo> = this.constructorRef ?:
        OptionPriceInfo::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
            String::class.java, String::class.java, String::class.java, String::class.java,
            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, String::class.java,
            OptionView::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // view may be passed as null here only when its key was absent, in which case its mask bit is
    // still set and the constructor supplies the default.
    return localConstructor.newInstance(
        amount ?: throw Util.missingProperty("amount", "preis_betrag", reader),
        text ?: throw Util.missingProperty("text", "preis_text", reader),
        priceType,
        currency ?: throw Util.missingProperty("currency", "preis_waehrung", reader),
        id ?: throw Util.missingProperty("id", "id", reader),
        changeRequiresReload ?: throw Util.missingProperty("changeRequiresReload", "reload",
            reader),
        readonly ?: throw Util.missingProperty("isReadonly", "readonly", reader),
        mandatory ?: throw Util.missingProperty("isMandatory", "pflicht", reader),
        title ?: throw Util.missingProperty("title", "titel", reader),
        view,
        icon,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: OptionPriceInfo?) {
    // Null is refused rather than written as JSON null; nullSafe() is the wrapper for nullable
    // values.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every key is written on each call, including price_typ and icon when they hold null.
    writer.name("preis_betrag")
    doubleAdapter.toJson(writer, value.amount)
    writer.name("preis_text")
    stringAdapter.toJson(writer, value.text)
    writer.name("price_typ")
    nullableStringAdapter.toJson(writer, value.priceType)
    writer.name("preis_waehrung")
    stringAdapter.toJson(writer, value.currency)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("reload")
    booleanAdapter.toJson(writer, value.changeRequiresReload)
    writer.name("readonly")
    booleanAdapter.toJson(writer, value.isReadonly)
    writer.name("pflicht")
    booleanAdapter.toJson(writer, value.isMandatory)
    writer.name("titel")
    stringAdapter.toJson(writer, value.title)
    writer.name("view")
    optionViewAdapter.toJson(writer, value.view)
    writer.name("icon")
    nullableStringAdapter.toJson(writer, value.icon)
    writer.endObject()
  }
}
