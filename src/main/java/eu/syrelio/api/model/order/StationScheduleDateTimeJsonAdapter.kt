/*
 * Converts StationScheduleDateTime to and from a JSON object, matching keys through a fixed
 * options table and passing each value to String or LocalDateTime adapters taken from the given
 * Moshi. Reading accepts keys in any order and builds the object after the loop. Writing emits the
 * four keys in a fixed order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.LocalDateTime

class StationScheduleDateTimeJsonAdapter(moshi: Moshi) : JsonAdapter<StationScheduleDateTime>() {
  /**
   * The order of keys here sets the indexes 0 to 3 used by the when branches in fromJson, so
   * reordering one without the other puts values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options
      .of("zusatz_info", "name", "datum", "id")
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "additionalInfo")
  private val localDateTimeAdapter: JsonAdapter<LocalDateTime> =
      moshi.adapter(LocalDateTime::class.java, emptySet(), "date")

  override fun fromJson(reader: JsonReader): StationScheduleDateTime? {
    reader.beginObject()
    var additionalInfo: String? = null
    var name: String? = null
    var date: LocalDateTime? = null
    var id: String? = null
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, and selectName returns -1 for any key not in
      // options.
      when (reader.selectName(options)) {
        // An explicit JSON null throws here at once, while an absent key is only caught after the
        // loop.
        0 -> additionalInfo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "additionalInfo", "zusatz_info", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> date = localDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date",
            "datum", reader)
        3 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null, so construction throws naming both the
    // property and its key; a missing datum, for example, reports date and datum.
    return StationScheduleDateTime(
        additionalInfo ?: throw Util.missingProperty("additionalInfo", "zusatz_info", reader),
        name ?: throw Util.missingProperty("name", "name", reader),
        date ?: throw Util.missingProperty("date", "datum", reader),
        id ?: throw Util.missingProperty("id", "id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: StationScheduleDateTime?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("zusatz_info")
    stringAdapter.toJson(writer, value.additionalInfo)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("datum")
    localDateTimeAdapter.toJson(writer, value.date)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.endObject()
  }

  /**
   * The capacity of 45 equals the result length: 21 for the prefix, 23 for the class name and 1
   * for the closing parenthesis.
   */
  override fun toString(): String = buildString(45) {
    append("GeneratedJsonAdapter(").append("StationScheduleDateTime").append(')')
  }
}
