/*
 * Maps PaymentAddress to and from a JSON object with eight string keys, from "vorname" to
 * "staat_isoalpha2", and reads and writes each through one nullable String adapter. No key is
 * required: an absent key and an unread one both leave the property null, and unknown keys are
 * skipped. toJson hands all eight properties to the writer in a fixed order, including null ones.
 */
package eu.syrelio.api.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PaymentAddressJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PaymentAddress>() {
  private val options: JsonReader.Options = JsonReader.Options.of("vorname", "name", "firmenname",
      "strasse_name", "hausnummer", "plz", "ort_name", "staat_isoalpha2")

  /**
   * Its results are assigned directly, with no null checks, because every PaymentAddress property
   * is nullable.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "firstName")

  override fun fromJson(reader: JsonReader): PaymentAddress {
    var firstName: String? = null
    var lastName: String? = null
    var companyName: String? = null
    var street: String? = null
    var streetNumber: String? = null
    var zip: String? = null
    var city: String? = null
    var country: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Each index follows the order of names in options, so 5 is "plz" and 7 is
      // "staat_isoalpha2". Adding a key means keeping options, this when block and toJson in the
      // same order.
      when (reader.selectName(options)) {
        0 -> firstName = nullableStringAdapter.fromJson(reader)
        1 -> lastName = nullableStringAdapter.fromJson(reader)
        2 -> companyName = nullableStringAdapter.fromJson(reader)
        3 -> street = nullableStringAdapter.fromJson(reader)
        4 -> streetNumber = nullableStringAdapter.fromJson(reader)
        5 -> zip = nullableStringAdapter.fromJson(reader)
        6 -> city = nullableStringAdapter.fromJson(reader)
        7 -> country = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name keeps the reader on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For an empty object {}, every property is null, and zipAndCity and streetAndNumber both give
    // an empty string.
    return PaymentAddress(
        firstName = firstName,
        lastName = lastName,
        companyName = companyName,
        street = street,
        streetNumber = streetNumber,
        zip = zip,
        city = city,
        country = country
    )
  }

  override fun toJson(writer: JsonWriter, value: PaymentAddress?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("vorname")
    nullableStringAdapter.toJson(writer, value.firstName)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.lastName)
    writer.name("firmenname")
    nullableStringAdapter.toJson(writer, value.companyName)
    writer.name("strasse_name")
    nullableStringAdapter.toJson(writer, value.street)
    writer.name("hausnummer")
    nullableStringAdapter.toJson(writer, value.streetNumber)
    writer.name("plz")
    nullableStringAdapter.toJson(writer, value.zip)
    writer.name("ort_name")
    nullableStringAdapter.toJson(writer, value.city)
    writer.name("staat_isoalpha2")
    nullableStringAdapter.toJson(writer, value.country)
    writer.endObject()
  }

  /**
   * The capacity of 36 is 21 for "GeneratedJsonAdapter(", 14 for "PaymentAddress" and 1 for ')'.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("PaymentAddress").append(')')
  }
}
