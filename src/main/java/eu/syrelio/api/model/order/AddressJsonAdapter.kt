/*
 * Converts Address to and from a JSON object with Moshi. fromJson reads names in any order, maps
 * each to a field through the options table by index, keeps the last value seen for each field in
 * a local, and builds the Address only once the object has ended. toJson writes all sixteen names
 * in a fixed order. Text fields go through one nullable string adapter and the two coordinates
 * through a Double adapter, both taken from the Moshi instance at construction. Latitude and
 * longitude must be present and non-null, while every other field may be absent.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AddressJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Address>() {
    /**
     * The position of each name here is the index that selectName returns, so this order must
     * match the when branches in fromJson; "y" sits at 13 and sets latitude.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("hausnummer_ecke", "ort_name",
        "ort_ortname", "ort_plz", "ort_staat", "ort_staat_isoalpha2", "strasse_name",
        "haltestellen_id", "haltestellen_name", "haltestellenzeit_id", "place_id", "label",
        "text", "y", "x", "poi_name")

    /**
     * Shared by all fourteen text fields; no qualifier annotations are passed.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "streetNumber")

    /**
     * Used for both coordinates; fromJson rejects a JSON null read through it instead of storing
     * it.
     */
    private val doubleAdapter: JsonAdapter<Double> =
            moshi.adapter(Double::class.java, emptySet(), "latitude")

    override fun fromJson(reader: JsonReader): Address {
        // Every local starts as null, so after the loop a null coordinate means its key never
        // appeared, while absent text fields simply stay null.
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
        // Double? rather than Double, so a missing key can be told apart from a real value of 0.0.
        var latitude: Double? = null
        var longitude: Double? = null
        var poiName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Gives the index of the name in options, or -1 for a name not listed.
            when (reader.selectName(options)) {
                0 -> {
                    streetNumber = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    localityLong = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    locality = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    zip = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    country = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    countryIso = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    streetName = nullableStringAdapter.fromJson(reader)
                }
                7 -> {
                    stationId = nullableStringAdapter.fromJson(reader)
                }
                8 -> {
                    stationName = nullableStringAdapter.fromJson(reader)
                }
                9 -> {
                    stationScheduleId = nullableStringAdapter.fromJson(reader)
                }
                10 -> {
                    placeId = nullableStringAdapter.fromJson(reader)
                }
                11 -> {
                    label = nullableStringAdapter.fromJson(reader)
                }
                12 -> {
                    text = nullableStringAdapter.fromJson(reader)
                }
                13 -> {
                    // An explicit JSON null for "y" fails here at once, naming both the property
                    // and its key.
                    latitude = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("latitude", "y", reader)
                }
                14 -> {
                    longitude = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("longitude", "x", reader)
                }
                15 -> {
                    poiName = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value is skipped too, so the reader stands on the next name; unknown
                    // keys never fail the read.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace; anything after the object is left to the caller.
        reader.endObject()
        // The Address is built only here, so key order in the JSON does not matter; with "y": 48.1
        // present but "x" absent, this throws a missing-property error for longitude.
        return Address(
            streetNumber = streetNumber,
            localityLong = localityLong,
            locality = locality,
            zip = zip,
            country = country,
            countryIso = countryIso,
            streetName = streetName,
            stationId = stationId,
            stationName = stationName,
            stationScheduleId = stationScheduleId,
            placeId = placeId,
            label = label,
            text = text,
            latitude = latitude ?: throw Util.missingProperty("latitude", "y", reader),
            longitude = longitude ?: throw Util.missingProperty("longitude", "x", reader),
            poiName = poiName
        )
    }

    override fun toJson(writer: JsonWriter, value: Address?) {
        // A null Address is rejected rather than written as a JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Names are written in the same order as the options table, though reading does not depend
        // on that order.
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
        // Both coordinates are always written as numbers, since the properties cannot be null.
        doubleAdapter.toJson(writer, value.latitude)
        writer.name("x")
        doubleAdapter.toJson(writer, value.longitude)
        writer.name("poi_name")
        nullableStringAdapter.toJson(writer, value.poiName)
        writer.endObject()
    }

    /**
     * Names the adapter when it is printed and has no effect on the JSON.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(Address)"
    }
}
