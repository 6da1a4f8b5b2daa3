/*
 * Converts the JSON form of a date order option, whose field names are German, to and from
 * OptionDate using Moshi. Each field type gets one adapter, built once per adapter instance and
 * shared between fields of that type. fromJson walks the object and matches names against options
 * by index. It then builds OptionDate through its Kotlin default-argument constructor, found by
 * reflection, with a bit mask that says which defaulted parameters the constructor fills in
 * itself. toJson writes all eleven names back in a fixed order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

import eu.syrelio.api.adapter.WithSeconds

import java.lang.reflect.Constructor

import org.threeten.bp.LocalDateTime

class OptionDateJsonAdapter(moshi: Moshi) : JsonAdapter<OptionDate>() {
  /**
   * The position of each name here is the index selectName returns, so reordering this list must
   * be matched in the branches of fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("adress_art", "wert",
      "minuten_schritte", "min_minuten", "id", "reload", "readonly", "pflicht", "titel", "view",
      "icon")

  private val addressTypeAdapter: JsonAdapter<AddressType> =
      moshi.adapter<AddressType>(AddressType::class.java, emptySet(), "addressType")

  @field:WithSeconds
  private val nullableLocalDateTimeAtWithSecondsAdapter: JsonAdapter<LocalDateTime?> =
      moshi.adapter<LocalDateTime?>(LocalDateTime::class.java,
      Types.getFieldJsonQualifierAnnotations(OptionDateJsonAdapter::class.java, "nullableLocalDateTimeAtWithSecondsAdapter"),
      "selectedDate")

  /**
   * intAdapter, stringAdapter and booleanAdapter each serve several properties; the name given
   * here is just that of one of them.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "stepSizeMinutes")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "changeRequiresReload")

  private val optionViewAdapter: JsonAdapter<OptionView> =
      moshi.adapter<OptionView>(OptionView::class.java, emptySet(), "view")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "icon")

  @Volatile
  private var constructorRef: Constructor<OptionDate>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("OptionDate").append(')')
  }

  override fun fromJson(reader: JsonReader): OptionDate {
      var addressType: AddressType? = null
      var selectedDate: LocalDateTime? = null
      var stepSizeMinutes: Int? = null
      var earliestDateAfterMinutes: Int? = null
      var id: String? = null
      var changeRequiresReload: Boolean? = null
      var isReadonly: Boolean? = null
      var isMandatory: Boolean? = null
      var title: String? = null
      var view: OptionView? = null
      var icon: kotlin.String? = null
      // All bits start set; a set bit tells the default-argument constructor to use the declared
      // default for that parameter, so only view's bit is ever cleared.
      var mask1 = -1
      reader.beginObject()
      while (reader.hasNext()) {
          // If a name appears twice, the later value overwrites the earlier one.
          when (reader.selectName(options)) {
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
              }
              0 -> {
                  // A JSON null in a required field throws here at once; a field that never
                  // appears is caught after the loop by missingProperty instead.
                  addressType = addressTypeAdapter.fromJson(reader) ?: throw unexpectedNull("addressType",
                      "adress_art", reader)
              }
              1 -> {
                  // This property is Nullable<LocalDateTime> so it needs the nullable adapter
                  selectedDate = nullableLocalDateTimeAtWithSecondsAdapter.fromJson(reader)
              }
              2 -> {
                  stepSizeMinutes = intAdapter.fromJson(reader) ?: throw unexpectedNull("stepSizeMinutes",
                      "minuten_schritte", reader)
              }
              3 -> {
                  earliestDateAfterMinutes = intAdapter.fromJson(reader) ?: throw unexpectedNull("earliestDateAfterMinutes",
                      "min_minuten", reader)
              }
              4 -> {
                  id = stringAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
              }
              5 -> {
                  changeRequiresReload =
                          booleanAdapter.fromJson(reader) ?: throw unexpectedNull("changeRequiresReload", "reload", reader)
              }
              6 -> {
                  isReadonly = booleanAdapter.fromJson(reader) ?: throw unexpectedNull("isReadonly", "readonly", reader)
              }
              7 -> {
                  isMandatory = booleanAdapter.fromJson(reader) ?: throw unexpectedNull("isMandatory", "pflicht", reader)
              }
              8 -> {
                  title = stringAdapter.fromJson(reader) ?: throw unexpectedNull("title", "titel", reader)
              }
              9 -> {
                  view = optionViewAdapter.fromJson(reader) ?: throw unexpectedNull("view", "view", reader)
                  // view has a default value; clear its bit (9) so the read value is used
                  mask1 = mask1 and 0xfffffdff.toInt()
              }
              10 -> {
                  // This property is Nullable<String> so it needs the nullable adapter
                  icon = nullableStringAdapter.fromJson(reader)
              }
          }
      }
      reader.endObject()
      // These parameter types must match OptionDate's default-argument constructor exactly: the
      // eleven properties in order, then the Int mask and the marker type, with Int and Boolean as
      // primitive types.
      val localConstructor: Constructor<OptionDate> = this.constructorRef ?: OptionDate::class.java.getDeclaredConstructor(
          AddressType::class.java, LocalDateTime::class.java,
          Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, String::class.java,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, String::class.java,
          OptionView::class.java, kotlin.String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
      }
      // Arguments follow the options order; selectedDate, view and icon may be null, and every
      // other property throws missingProperty if it was never read. The trailing null fills the
      // marker parameter.
      return localConstructor.newInstance(
          addressType ?: throw missingProperty("addressType", "adress_art", reader),
          selectedDate,
          stepSizeMinutes ?: throw missingProperty("stepSizeMinutes", "minuten_schritte", reader),
          earliestDateAfterMinutes ?: throw missingProperty("earliestDateAfterMinutes", "min_minuten", reader),
          id ?: throw missingProperty("id", "id", reader),
          changeRequiresReload ?: throw missingProperty("changeRequiresReload", "reload", reader),
          isReadonly ?: throw missingProperty("isReadonly", "readonly", reader),
          isMandatory ?: throw missingProperty("isMandatory", "pflicht", reader),
          title ?: throw missingProperty("title", "titel", reader),
          view,
          icon,
          mask1,
          null
      )
  }

  override fun toJson(writer: JsonWriter, value: OptionDate?) {
      if (value == null) {
          // Only non-null values are accepted; nullSafe() wraps this adapter to write null.
          throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("adress_art")
      addressTypeAdapter.toJson(writer, value.addressType)
      writer.name("wert")
      // When selectedDate or icon is null, whether the name and null are written depends on the
      // writer's serializeNulls setting.
      nullableLocalDateTimeAtWithSecondsAdapter.toJson(writer, value.selectedDate)
      writer.name("minuten_schritte")
      intAdapter.toJson(writer, value.stepSizeMinutes)
      writer.name("min_minuten")
      intAdapter.toJson(writer, value.earliestDateAfterMinutes)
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
