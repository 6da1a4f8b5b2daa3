/*
 * Reads and writes UserPhoneNumber as a JSON object with the keys "vorwahl" and "nummer", both
 * required strings. fromJson fills two nullable locals while scanning the object, skips unknown
 * keys, and builds the value only after the object closes; toJson writes both keys in the same
 * order.
 */
package eu.syrelio.api.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull

class UserPhoneNumberJsonAdapter(moshi: Moshi) : JsonAdapter<UserPhoneNumber>() {
    /**
     * Index 0 routes to countryCode and index 1 to number in fromJson, so the order here must
     * match those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("vorwahl", "nummer")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "countryCode")

    /**
     * An explicit null for either key fails at once with unexpectedNull. A missing key fails after
     * endObject with missingProperty, and countryCode is checked first, so {} reports "vorwahl".
     */
    override fun fromJson(reader: JsonReader): UserPhoneNumber {
        var countryCode: String? = null
        var number: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    countryCode = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull("countryCode", "vorwahl", reader)
                1 ->
                    number = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull("number", "nummer", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UserPhoneNumber(
            countryCode = countryCode ?: throw missingProperty("countryCode", "vorwahl", reader),
            number = number ?: throw missingProperty("number", "nummer", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UserPhoneNumber?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("vorwahl")
        stringAdapter.toJson(writer, value.countryCode)
        writer.name("nummer")
        stringAdapter.toJson(writer, value.number)
        writer.endObject()
    }

    /**
     * The capacity 37 is the result length: 21 for the prefix, 15 for the class name and 1 for the
     * parenthesis.
     */
    override fun toString(): String {
        return StringBuilder(37).append("GeneratedJsonAdapter(").append("UserPhoneNumber").append(')')
            .toString()
    }
}
