/*
 * Converts GoogleGeoCodeResponse to and from JSON with the keys results and status. The results
 * array is handed to a List adapter that Moshi builds for GoogleGeoCodeResult. Each element is
 * parsed by that type's own adapter. Both fields are required: an explicit null throws at once, a
 * missing key throws after the object is closed, and unknown keys are skipped.
 */
package eu.syrelio.maps.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GoogleGeoCodeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GoogleGeoCodeResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("results", "status")

    /**
     * The parameterized List type is needed because a plain List class would lose the element type
     * that Moshi uses to choose the element adapter.
     */
    private val listOfGoogleGeoCodeResultAdapter: JsonAdapter<List<GoogleGeoCodeResult>> = moshi.adapter(Types.newParameterizedType(List::class.java, GoogleGeoCodeResult::class.java), emptySet(), "results")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "status")

    override fun fromJson(reader: JsonReader): GoogleGeoCodeResponse {
        reader.beginObject()
        var results: List<GoogleGeoCodeResult>? = null
        var status: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An empty results array is accepted as an empty list. Only a null value or a
                // missing key fails.
                0 -> results = listOfGoogleGeoCodeResultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("results", "results", reader)
                1 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
            }
        }
        reader.endObject()
        // Both locals are checked only after endObject, in the order results then status, so a
        // reply missing both reports results.
        return GoogleGeoCodeResponse(
                results = results ?: throw Util.missingProperty("results", "results", reader),
                status = status ?: throw Util.missingProperty("status", "status", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: GoogleGeoCodeResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Fields are written in a fixed order, results then status, whatever order they were read
        // in.
        writer.beginObject()
        writer.name("results")
        listOfGoogleGeoCodeResultAdapter.toJson(writer, value.results)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun toString(): String {
        // The length is 43: 21 for "GeneratedJsonAdapter(", 21 for GoogleGeoCodeResponse and 1 for
        // the closing parenthesis.
        return buildString(43) {
            append("GeneratedJsonAdapter(")
            append("GoogleGeoCodeResponse")
            append(')')
        }
    }
}
