/*
 * Reads and writes Position as JSON, passing each field to an adapter taken from Moshi, with the
 * timestamp adapter picked by the WithSeconds qualifier. fromJson gathers values into locals,
 * records in a bit mask which defaultable fields were read, and builds the object through Kotlin's
 * synthetic default-arguments constructor, which it looks up once and caches.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import eu.syrelio.api.adapter.WithSeconds
import org.threeten.bp.LocalDateTime
import java.lang.reflect.Constructor

class PositionJsonAdapter(moshi: Moshi) : JsonAdapter<Position>() {
  private val options: JsonReader.Options = JsonReader.Options.of("y", "x", "timestamp",
      "connection")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "latitude")

  // The qualifier annotations are read back from this field by name.
  @field:WithSeconds
  private val nullableLocalDateTimeAtWithSecondsAdapter: JsonAdapter<LocalDateTime?> =
      moshi.adapter(LocalDateTime::class.java,
      Types.getFieldJsonQualifierAnnotations(PositionJsonAdapter::class.java,
      "nullableLocalDateTimeAtWithSecondsAdapter"), "timestamp")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isLive")

  /**
   * Filled on first use; two threads may both look the constructor up and store the same one.
   */
  @Volatile
  private var constructorRef: Constructor<Position>? = null

  override fun fromJson(reader: JsonReader): Position {
    var latitude: Double? = null
    var longitude: Double? = null
    var timestamp: LocalDateTime? = null
    // This false is never used: unless "connection" is read, bit 3 of mask0 stays set and the
    // constructor applies the default true.
    var isLive: Boolean? = false
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude", "y",
            reader)
        1 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude", "x",
            reader)
        // The timestamp may be null or absent without error, unlike the coordinates.
        2 -> timestamp = nullableLocalDateTimeAtWithSecondsAdapter.fromJson(reader)
        3 -> {
          isLive = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLive",
              "connection", reader)
          // Clearing bit 3, for the fourth parameter, tells the constructor to use the value that
          // was read; -1 becomes -9.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<Position> = this.constructorRef ?:
        Position::class.java.getDeclaredConstructor(Double::class.java, Double::class.java,
            LocalDateTime::class.java, Boolean::class.javaPrimitiveType, Integer.TYPE,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The final null fills the marker parameter type named in the constructor signature above.
    return localConstructor.newInstance(
        latitude ?: throw Util.missingProperty("latitude", "y", reader),
        longitude ?: throw Util.missingProperty("longitude", "x", reader),
        timestamp,
        isLive,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: Position?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("y")
    doubleAdapter.toJson(writer, value.latitude)
    writer.name("x")
    doubleAdapter.toJson(writer, value.longitude)
    writer.name("timestamp")
    nullableLocalDateTimeAtWithSecondsAdapter.toJson(writer, value.timestamp)
    writer.name("connection")
    booleanAdapter.toJson(writer, value.isLive)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Position)"
}
