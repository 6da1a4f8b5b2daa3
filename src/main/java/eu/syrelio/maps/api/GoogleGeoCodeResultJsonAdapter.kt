/*
 * Converts GoogleGeoCodeResult to and from JSON by streaming one object's keys and passing each
 * value to a delegate adapter that is fetched from Moshi once, at construction. fromJson gathers
 * each field into a nullable local and builds the result only after endObject, so an absent
 * required key fails there while an explicit null fails at once. toJson writes the five keys in a
 * fixed order through the same delegates.
 */
package eu.syrelio.maps.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GoogleGeoCodeResultJsonAdapter(moshi: Moshi) : JsonAdapter<GoogleGeoCodeResult>() {
  /**
   * The key order here fixes the indices that selectName returns, from 0 for address_components to
   * 4 for types, and these match the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("address_components",
      "formatted_address", "geometry", "place_id", "types")

  private val listOfAddressComponentAdapter: JsonAdapter<List<AddressComponent>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AddressComponent::class.java),
      emptySet(), "components")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "formattedAddress")

  private val geometryAdapter: JsonAdapter<Geometry> = moshi.adapter(Geometry::class.java,
      emptySet(), "geometry")

  /**
   * This is kept apart from stringAdapter because place_id accepts JSON null, while
   * formatted_address rejects it.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "placeId")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "types")

  override fun fromJson(reader: JsonReader): GoogleGeoCodeResult {
    var components: List<AddressComponent>? = null
    var formattedAddress: String? = null
    var geometry: Geometry? = null
    var placeId: String? = null
    var types: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for a key not in options without consuming it, which is why skipName
      // comes before skipValue; a repeated key simply overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> components = listOfAddressComponentAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("components", "address_components", reader)
        1 -> formattedAddress = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("formattedAddress", "formatted_address", reader)
        2 -> geometry = geometryAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("geometry", "geometry", reader)
        // There is no null check here, so an explicit null and an absent place_id both leave
        // placeId null.
        3 -> placeId = nullableStringAdapter.fromJson(reader)
        4 -> types = listOfStringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("types_", "types", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, JSON holding only formatted_address arrives here with components still null and
    // throws a missing-property error naming address_components.
    return GoogleGeoCodeResult(
        components = components ?: throw Util.missingProperty("components", "address_components",
            reader),
        formattedAddress = formattedAddress ?: throw Util.missingProperty("formattedAddress",
            "formatted_address", reader),
        geometry = geometry ?: throw Util.missingProperty("geometry", "geometry", reader),
        placeId = placeId,
        types = types ?: throw Util.missingProperty("types_", "types", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: GoogleGeoCodeResult?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("address_components")
    listOfAddressComponentAdapter.toJson(writer, value.components)
    writer.name("formatted_address")
    stringAdapter.toJson(writer, value.formattedAddress)
    writer.name("geometry")
    geometryAdapter.toJson(writer, value.geometry)
    writer.name("place_id")
    nullableStringAdapter.toJson(writer, value.placeId)
    writer.name("types")
    listOfStringAdapter.toJson(writer, value.types)
    writer.endObject()
  }

  /**
   * The capacity of 41 is the exact length: 21 for the prefix, 19 for the class name and 1 for the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("GoogleGeoCodeResult").append(')')
  }
}
