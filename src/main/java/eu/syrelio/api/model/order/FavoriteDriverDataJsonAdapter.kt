/*
 * Reads and writes FavoriteDriverData as JSON with the keys label and aktiv. Because isActive has
 * a default, fromJson records in a bit mask which keys were read. It then builds the object
 * through the Kotlin defaults constructor, which takes the mask and a marker. That constructor is
 * looked up by reflection on first use and cached in constructorRef. Any parameter whose mask bit
 * is still set gets its declared default.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class FavoriteDriverDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FavoriteDriverData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("label", "aktiv")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "label")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isActive")

  @Volatile
  private var constructorRef: Constructor<FavoriteDriverData>? = null

  public override fun fromJson(reader: JsonReader): FavoriteDriverData {
    var label: String? = null
    // This false is ignored when aktiv is absent, because the set mask bit makes the constructor
    // use the default true.
    var isActive: Boolean? = false
    // All bits set means each defaulted parameter takes its default until its key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          label = stringAdapter.fromJson(reader)
          if (label == null) {
            throw Util.unexpectedNull("label", "label", reader)
          }
        }
        1 -> {
          isActive = booleanAdapter.fromJson(reader)
          if (isActive == null) {
            throw Util.unexpectedNull("isActive", "aktiv", reader)
          }
          // Clears bit 1 (value 2), the bit of the second parameter: -1 and 0xfffffffd gives -3,
          // so the value just read is used instead of the default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The volatile field is read once into a local. Concurrent first calls may each look up the
    // constructor, which only repeats the same lookup.
    val localConstructor: Constructor<FavoriteDriverData>? = constructorRef
    return if (localConstructor == null) {
      // The parameters are label, isActive, the int mask and the marker type that sets this
      // constructor apart. null is passed for the marker.
      val constructor =
          FavoriteDriverData::class.java.getDeclaredConstructor(String::class.java,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      constructorRef = constructor
      constructor.newInstance(
          label ?: throw Util.missingProperty("label", "label", reader),
          isActive,
          mask0,
          null
      )
    } else {
      localConstructor.newInstance(
          label ?: throw Util.missingProperty("label", "label", reader),
          isActive,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: FavoriteDriverData?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("label")
    stringAdapter.toJson(writer, value_.label)
    writer.name("aktiv")
    booleanAdapter.toJson(writer, value_.isActive)
    writer.endObject()
  }

  /**
   * The capacity 40 is the exact length of the fixed text: 21 for the prefix, 18 for the name and
   * 1 for the parenthesis.
   */
  public override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(").append("FavoriteDriverData").append(')')
  }
}
