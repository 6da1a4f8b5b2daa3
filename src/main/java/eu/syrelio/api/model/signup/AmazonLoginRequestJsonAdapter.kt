/*
 * Maps AmazonLoginRequest to and from a JSON object with the keys customer_id, token and email,
 * and reads and writes all three through one String adapter. fromJson collects the fields into
 * nullable locals and builds the object only after endObject, so each key must be present and
 * non-null. toJson writes the three keys in a fixed order.
 */
package eu.syrelio.api.model.signup

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AmazonLoginRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AmazonLoginRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("customer_id", "token", "email")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "customerId")

  override fun fromJson(reader: JsonReader): AmazonLoginRequest {
    var customerId: String? = null
    var token: String? = null
    var email: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for any other key. A repeated key
      // overwrites the earlier value, so two "token" entries keep the last one.
      when (reader.selectName(options)) {
        // A JSON null fails here at once, while an absent key fails later, when the object is
        // built.
        0 -> customerId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("customerId",
            "customer_id", reader)
        1 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
            reader)
        2 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping only the name would leave its value to be read as the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AmazonLoginRequest(
        customerId = customerId ?: throw Util.missingProperty("customerId", "customer_id", reader),
        token = token ?: throw Util.missingProperty("token", "token", reader),
        email = email ?: throw Util.missingProperty("email", "email", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: AmazonLoginRequest?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("customer_id")
    stringAdapter.toJson(writer, value.customerId)
    writer.name("token")
    stringAdapter.toJson(writer, value.token)
    writer.name("email")
    stringAdapter.toJson(writer, value.email)
    writer.endObject()
  }

  /**
   * The capacity of 40 is 21 for "GeneratedJsonAdapter(", 18 for "AmazonLoginRequest" and 1 for
   * ')'.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("AmazonLoginRequest").append(')')
  }
}
