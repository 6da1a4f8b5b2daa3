/*
 * Converts GoogleRouting to and from JSON, reading status and routes by name and handing the
 * routes to the List<GoogleRoute> adapter that Moshi supplies. fromJson needs both keys with
 * non-null values and skips any other keys, while toJson writes status before routes.
 */
package eu.syrelio.maps.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GoogleRoutingJsonAdapter(moshi: Moshi) : JsonAdapter<GoogleRouting>() {
  /**
   * The JSON keys match the property names here, and their order gives status index 0 and routes
   * index 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status", "routes")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

  private val listOfGoogleRouteAdapter: JsonAdapter<List<GoogleRoute>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GoogleRoute::class.java),
      emptySet(), "routes")

  override fun fromJson(reader: JsonReader): GoogleRouting {
    var status: String? = null
    var routes: List<GoogleRoute>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
            "status", reader)
        // An empty routes array is accepted; only a null or absent value fails.
        1 -> routes = listOfGoogleRouteAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "routes", "routes", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // A missing key can only be detected once every key has been seen, so the presence checks come
    // after endObject.
    reader.endObject()
    return GoogleRouting(
        status = status ?: throw Util.missingProperty("status", "status", reader),
        routes = routes ?: throw Util.missingProperty("routes", "routes", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: GoogleRouting?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.name("routes")
    listOfGoogleRouteAdapter.toJson(writer, value.routes)
    writer.endObject()
  }

  /**
   * The capacity of 35 is 21 for the prefix, 13 for GoogleRouting and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("GoogleRouting").append(')')
  }
}
