/*
 * Converts between JSON objects with short keys and UserScopedAddress, reading and writing
 * seventeen properties. fromJson walks the object key by key, matches each name against options by
 * position, keeps the decoded value in a local, and builds the address once the object ends. Only
 * latitude and longitude, under y and x, are required; every other property may be absent or null.
 * toJson writes all seventeen keys back in the same fixed order.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserScopedAddressJsonAdapter(moshi: Moshi) : JsonAdapter<UserScopedAddress>() {
    /**
     * selectName returns a name's index in this list, and the when in fromJson depends on that
     * index: kunde_name is 15, so inserting a name earlier would move later keys onto the wrong
     * property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "hausnummer_ecke",
        "ort_name",
        "ort_ortname",
        "ort_plz",
        "ort_staat",
        "ort_staat_isoalpha2",
        "strasse_name",
        "haltestellen_id",
        "haltestellen_name",
        "haltestellenzeit_id",
        "place_id",
        "label",
        "text",
        "y",
        "x",
        "kunde_name",
        "telefonnummer",
    )

    /**
     * One adapter decodes and encodes every nullable string property. Moshi only uses the name
     * passed here when it describes a failed lookup.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "streetNumber"
    )

    /**
     * Latitude and longitude share this adapter, and the model needs both of them as non-null
     * numbers.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.java, emptySet(), "latitude"
    )

    override fun fromJson(reader: JsonReader): UserScopedAddress {
        // Every local starts null, so a key missing from the JSON leaves its property null. Only
        // latitude and longitude are checked after the loop.
        var streetNumber: String? = null
        var localityLong: String? = null
        var locality: String? = null
        var zip: String? = null
        var country: String? = null
        var countryIso: String? = null
        var streetName: String? = null
        var stationId: String? = null
        var stationName: String? = null
        var stationScheduleId: String? = null
        var placeId: String? = null
        var label: String? = null
        var text: String? = null
        var latitude: Double? = null
        var longitude: Double? = null
        var customerName: String? = null
        var phoneNumber: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one, so the last
            // occurrence wins.
            when (reader.selectName(options)) {
                0 -> streetNumber = nullableStringAdapter.fromJson(reader)
                1 -> localityLong = nullableStringAdapter.fromJson(reader)
                2 -> locality = nullableStringAdapter.fromJson(reader)
                3 -> zip = nullableStringAdapter.fromJson(reader)
                4 -> country = nullableStringAdapter.fromJson(reader)
                5 -> countryIso = nullableStringAdapter.fromJson(reader)
                6 -> streetName = nullableStringAdapter.fromJson(reader)
                7 -> stationId = nullableStringAdapter.fromJson(reader)
                8 -> stationName = nullableStringAdapter.fromJson(reader)
                9 -> stationScheduleId = nullableStringAdapter.fromJson(reader)
                10 -> placeId = nullableStringAdapter.fromJson(reader)
                11 -> label = nullableStringAdapter.fromJson(reader)
                12 -> text = nullableStringAdapter.fromJson(reader)
                // If the adapter yields null for y, reading fails here and the error names both
                // the property and the JSON key; the null is never stored.
                13 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude", "y", reader)
                14 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude", "x", reader)
                15 -> customerName = nullableStringAdapter.fromJson(reader)
                16 -> phoneNumber = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed: skipName consumes the key and skipValue consumes its
                    // whole value, nested objects included, so the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        // This consumes the closing brace and must follow the loop, before the address is built.
        reader.endObject()
        // An absent y or x fails here with missingProperty. For example, {"x": 7.1} sets longitude
        // to 7.1 but then throws, because latitude is still null.
        return UserScopedAddress(
            streetNumber,
            localityLong,
            locality,
            zip,
            country,
            countryIso,
            streetName,
            stationId,
            stationName,
            stationScheduleId,
            placeId,
            label,
            text,
            latitude ?: throw Util.missingProperty("latitude", "y", reader),
            longitude ?: throw Util.missingProperty("longitude", "x", reader),
            customerName,
            phoneNumber,
        )
    }

    /**
     * Every key is written, even for null properties. A null string reaches the writer as JSON
     * null, and the writer drops it together with its name unless it is set to serialize nulls.
     */
    override fun toJson(writer: JsonWriter, value: UserScopedAddress?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("hausnummer_ecke")
        nullableStringAdapter.toJson(writer, value.streetNumber)
        writer.name("ort_name")
        nullableStringAdapter.toJson(writer, value.localityLong)
        writer.name("ort_ortname")
        nullableStringAdapter.toJson(writer, value.locality)
        writer.name("ort_plz")
        nullableStringAdapter.toJson(writer, value.zip)
        writer.name("ort_staat")
        nullableStringAdapter.toJson(writer, value.country)
        writer.name("ort_staat_isoalpha2")
        nullableStringAdapter.toJson(writer, value.countryIso)
        writer.name("strasse_name")
        nullableStringAdapter.toJson(writer, value.streetName)
        writer.name("haltestellen_id")
        nullableStringAdapter.toJson(writer, value.stationId)
        writer.name("haltestellen_name")
        nullableStringAdapter.toJson(writer, value.stationName)
        writer.name("haltestellenzeit_id")
        nullableStringAdapter.toJson(writer, value.stationScheduleId)
        writer.name("place_id")
        nullableStringAdapter.toJson(writer, value.placeId)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value.label)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value.text)
        writer.name("y")
        doubleAdapter.toJson(writer, value.latitude)
        writer.name("x")
        doubleAdapter.toJson(writer, value.longitude)
        writer.name("kunde_name")
        nullableStringAdapter.toJson(writer, value.customerName)
        writer.name("telefonnummer")
        nullableStringAdapter.toJson(writer, value.phoneNumber)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity 39 is the exact length of the text: 21 characters for the prefix, 17 for
        // UserScopedAddress and 1 for the closing parenthesis.
        return buildString(39) {
            append("GeneratedJsonAdapter(")
            append("UserScopedAddress")
            append(')')
        }
    }
}
