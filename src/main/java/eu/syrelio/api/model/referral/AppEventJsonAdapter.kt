/*
 * Reads and writes AppEvent as a JSON object with the keys event, deeplink_app_id and deeplink.
 * fromJson gathers each known key into a local and skips unknown ones. It then calls the primary
 * constructor directly, because AppEvent has no parameters with defaults and so needs no mask.
 * event and deeplink must be present and non-null or parsing throws, while deeplink_app_id may be
 * absent or null.
 */
package eu.syrelio.api.model.referral

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class AppEventJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AppEvent>() {
  /**
   * Index order drives the selectName branches in fromJson: 0 is event, 1 is deeplink_app_id and 2
   * is deeplink.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("event", "deeplink_app_id",
      "deeplink")

  private val referralTypeAdapter: JsonAdapter<ReferralType> = moshi.adapter(ReferralType::class.java,
      emptySet(), "event")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "referrer")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deepLink")

  override fun fromJson(reader: JsonReader): AppEvent {
    var result0: ReferralType? = null
    var result1: String? = null
    var result2: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> result0 = referralTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event",
            "event", reader)
        // An absent key and an explicit null both leave referrer null.
        1 -> result1 = nullableStringAdapter.fromJson(reader)
        2 -> result2 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deepLink",
            "deeplink", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AppEvent(
        event = result0 ?: throw Util.missingProperty("event", "event", reader),
        referrer = result1,
        deepLink = result2 ?: throw Util.missingProperty("deepLink", "deeplink", reader)
    )
  }

  /**
   * When the writer does not serialize nulls, Moshi omits deeplink_app_id entirely if referrer is
   * null.
   */
  override fun toJson(writer: JsonWriter, value: AppEvent?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("event")
    referralTypeAdapter.toJson(writer, value.event)
    writer.name("deeplink_app_id")
    nullableStringAdapter.toJson(writer, value.referrer)
    writer.name("deeplink")
    stringAdapter.toJson(writer, value.deepLink)
    writer.endObject()
  }

  /**
   * 30 is the exact length of the result: 21 characters of prefix, 8 for AppEvent and 1 closing
   * parenthesis.
   */
  override fun toString(): String = buildString(30){
      append("GeneratedJsonAdapter(").append("AppEvent").append(')') }
}
