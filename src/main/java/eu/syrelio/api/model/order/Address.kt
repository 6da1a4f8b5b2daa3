/*
 * Holds one place read from a JSON payload: street, locality, station, point of interest and
 * coordinates, and builds display text from its nullable parts. displayLines and shortDisplayLines
 * collect label, station name, POI name and streetLine, with zip and locality added in the long
 * form, and drop nulls and blanks. toString joins displayLines. An Address can also be built from
 * a Station, keeping only its id, name and coordinates. Latitude and longitude are the only
 * non-null fields.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import eu.syrelio.api.model.Station
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Address(
    @Json(name = "hausnummer_ecke")
    val streetNumber: String?,
    @Json(name = "ort_name")
    val localityLong: String?,
    @Json(name = "ort_ortname")
    val locality: String?,
    @Json(name = "ort_plz")
    val zip: String?,
    @Json(name = "ort_staat")
    val country: String?,
    @Json(name = "ort_staat_isoalpha2")
    val countryIso: String?,
    @Json(name = "strasse_name")
    val streetName: String?,
    @Json(name = "haltestellen_id")
    val stationId: String?,
    @Json(name = "haltestellen_name")
    val stationName: String?,
    @Json(name = "haltestellenzeit_id")
    val stationScheduleId: String?,
    @Json(name = "place_id")
    val placeId: String?,
    @Json(name = "label")
    val label: String?,
    @Json(name = "text")
    val text: String?,
    @Json(name = "y")
    val latitude: Double,
    @Json(name = "x")
    val longitude: Double,
    @Json(name = "poi_name")
    val poiName: String?
) : Serializable {
    /**
     * Nulls are skipped and the rest are joined with one space; blank strings are kept, so
     * join("", "Berlin") gives " Berlin".
     */
    private fun join(vararg items: String?) =
        items.filterNotNull().joinToString(" ")

    /**
     * With zip "10115" and locality null this gives "10115"; with both null it gives an empty
     * string, which displayLines then filters out.
     */
    private fun zipAndLocality(): String =
            join(zip, locality)

    /**
     * Lines come in this fixed order, and the zip-and-locality line is dropped when it is blank.
     */
    val displayLines: List<String>
        get() = listOf(label, stationName, poiName, streetLine, zipAndLocality())
            .filterNotNull()
            .filter { it.isNotBlank() }

    /**
     * Same as displayLines but never includes zip or locality.
     */
    val shortDisplayLines: List<String>
        get() = listOf(label, stationName, poiName, streetLine)
            .filterNotNull()
            .filter { it.isNotBlank() }

    val streetLine: String?
        get() {
            return if (streetName != null) {
                // Only the first token of the house number is kept, so "12a/3" with street "Main"
                // gives "Main 12a"; a null number gives an empty token and trim removes the
                // trailing space.
                val numbers = streetNumber?.split(' ', '/', ':', '.', ',', ';') ?: listOf("")
                "$streetName ${numbers[0]}".trim()
            } else {
                // Without a street name there is no street line, even if a house number is set.
                null
            }
        }

    /**
     * Every field other than the station's id, name and coordinates is null.
     */
    constructor(station: Station) : this(
        streetNumber = null,
        localityLong = null,
        locality = null,
        zip = null,
        country = null,
        countryIso = null,
        streetName = null,
        stationId = station.id,
        stationName = station.name,
        stationScheduleId = null,
        placeId = null,
        label = null,
        text = null,
        latitude = station.latitude,
        longitude = station.longitude,
        poiName = null
    )

    /** What tells this place from others, for list ids. */
    fun idParts(): List<String?> = listOf(placeId, poiName, stationId, streetName, streetNumber, zip, locality)

    fun hasStationId(): Boolean = stationId != null

    /**
     * Only the label is cleared, so display lines start from station, POI or street instead.
     */
    fun withoutLabel(): Address {
        return copy(
            label = null
        )
    }

    /**
     * Display lines separated by commas; an Address with no text gives an empty string.
     */
    override fun toString(): String = displayLines.joinToString()

    companion object {
        // Every text field is null and the coordinates are 0.0, 0.0, so its displayLines is empty.
        private val EMPTY = Address(
            null, null, null, null, null, null,
            null, null, null, null, null, null,
            null, 0.0, 0.0, null
        )

        // Each call returns this same shared instance.
        fun empty() = EMPTY
    }
}
