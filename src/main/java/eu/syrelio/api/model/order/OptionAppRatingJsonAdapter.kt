/*
 * Converts OptionAppRating objects to and from JSON objects with the keys id, reload, readonly,
 * pflicht, titel, view and icon. While reading, each key is matched against a prebuilt name table
 * and its value is decoded by one of four delegate adapters taken from the Moshi instance, and a
 * bitmask records whether view appeared. The collected values and the mask then go to
 * OptionAppRating's defaults constructor, which is looked up by reflection once and cached.
 * Writing emits all seven keys in a fixed order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class OptionAppRatingJsonAdapter(moshi: Moshi) :
    JsonAdapter<OptionAppRating>() {
  /**
   * selectName returns positions in this list, and the branches in fromJson are numbered to match,
   * so reordering the names means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "reload", "readonly",
      "pflicht", "titel", "view", "icon")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "changeRequiresReload")

  private val optionViewAdapter: JsonAdapter<OptionView> = moshi.adapter(OptionView::class.java,
      emptySet(), "view")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "icon")

  @Volatile
  private var constructorRef: Constructor<OptionAppRating>? = null

  override fun fromJson(reader: JsonReader): OptionAppRating {
    var id: String? = null
    var changeRequiresReload: Boolean? = null
    var isReadonly: Boolean? = null
    var isMandatory: Boolean? = null
    var title: String? = null
    var view: OptionView? = null
    var icon: String? = null
    // Every bit starts set, which tells the defaults constructor to use a parameter's declared
    // default until that parameter's bit is cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key is repeated in the input, the later value overwrites the one read earlier.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for a required string or boolean throws here instead of being
          // stored.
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
          isMandatory = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "isMandatory", "pflicht", reader)
        }
        4 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "titel",
              reader)
        }
        5 -> {
          view = optionViewAdapter.fromJson(reader) ?: throw Util.unexpectedNull("view", "view",
              reader)
          // Clears bit 5 (value 32), which is view's position among the constructor parameters: -1
          // and 0xffffffdf gives 0xffffffdf, so the decoded view is used.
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
    val localConstructor: Constructor<OptionAppRating> =
        this.constructorRef ?:
            OptionAppRating::class.java.getDeclaredConstructor(String::class.java,
            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, String::class.java, OptionView::class.java,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).
            also { this.constructorRef = it }
    // Required values still null at this point were absent from the input and throw
    // missingProperty. A null view reaches the constructor only while its mask bit is set, so the
    // default replaces it. An absent icon arrives as null, and the trailing null fills the marker
    // slot.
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
   * A null value throws instead of being written as JSON null. A null icon goes through the
   * nullable adapter.
   */
  override fun toJson(writer: JsonWriter, value_: OptionAppRating?) {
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

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("OptionAppRating").append(')')
  }
}
