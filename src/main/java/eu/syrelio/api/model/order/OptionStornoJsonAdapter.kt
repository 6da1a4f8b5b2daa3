/*
 * Converts OptionStorno objects to and from JSON objects whose keys are the German names in
 * options. fromJson reads each known key into a local variable and skips unknown keys. It then
 * builds the object through the Kotlin default-arguments constructor, so an absent "view" falls
 * back to its declared default. toJson writes all eight keys back through the same delegate
 * adapters. The cached constructor is the only state kept between calls.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class OptionStornoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OptionStorno>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches in
   * fromJson must keep this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("storno_gruende", "id", "reload",
      "readonly", "pflicht", "titel", "view", "icon")

  private val listOfCriteriaReasonAdapter: JsonAdapter<List<CriteriaReason>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CriteriaReason::class.java),
      emptySet(), "reasons")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "changeRequiresReload")

  private val optionViewAdapter: JsonAdapter<OptionView> = moshi.adapter(OptionView::class.java,
      emptySet(), "view")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "icon")

  @Volatile
  private var constructorRef: Constructor<OptionStorno>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("OptionStorno").append(')') }

  public override fun fromJson(reader: JsonReader): OptionStorno {
    var reasons: List<CriteriaReason>? = null
    var id: String? = null
    var changeRequiresReload: Boolean? = null
    var isReadonly: Boolean? = null
    var isMandatory: Boolean? = null
    var title: String? = null
    var view: OptionView? = null
    var icon: String? = null
    // Mask for the default-arguments constructor, where a set bit means "use the declared default
    // for this parameter"; starting at -1 sets every bit, and only the view bit is ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key present with a JSON null fails at once with unexpectedNull, while a key that never
        // appears fails later with missingProperty.
        0 -> reasons = listOfCriteriaReasonAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("reasons", "storno_gruende", reader)

        1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        2 -> changeRequiresReload = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("changeRequiresReload", "reload", reader)

        3 -> isReadonly = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("isReadonly", "readonly", reader)

        4 -> isMandatory = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("isMandatory", "pflicht", reader)

        5 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "titel",
            reader)

        6 -> {
          view = optionViewAdapter.fromJson(reader) ?: throw Util.unexpectedNull("view", "view",
              reader)
          // Clears bit 6 (0x40), which matches view as the seventh constructor parameter, so the
          // value just read replaces the default.
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          // Unlike every other key, an explicit null is accepted here and stays null.
          icon = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The constructor takes the eight properties, then the mask, then a marker argument that is
    // passed as null.
    @Suppress("UNCHECKED_CAST", "RedundantSuppression")
    val localConstructor: Constructor<OptionStorno> = this.constructorRef ?:
        OptionStorno::class.java.getDeclaredConstructor(List::class.java, String::class.java,
        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, String::class.java, OptionView::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Required properties are checked only after the whole object is read; view may still be null
    // here, but then its mask bit is still set and the default applies.
    return localConstructor.newInstance(
        reasons ?: throw Util.missingProperty("reasons", "storno_gruende", reader),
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

  public override fun toJson(writer: JsonWriter, value_: OptionStorno?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are always written in this fixed order, whatever order the input had.
    writer.beginObject()
    writer.name("storno_gruende")
    listOfCriteriaReasonAdapter.toJson(writer, value_.reasons)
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
}
