/*
 * Wraps GoogleMapsApi calls and maps Google's results onto the app's Address. Each request carries
 * the device's language. Each method sorts the response into results, "nothing found" (the
 * statuses in GoogleMapsApi.NO_RESULT) or an IOException naming the status. nearbyPlaces builds on
 * reverseGeocode and runs one reverse lookup per place found.
 */
package eu.syrelio.geocoding

import eu.syrelio.api.model.order.Address
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.maps.api.GoogleGeoCodeResult
import eu.syrelio.maps.api.GoogleMapsApi
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.io.IOException
import java.util.Locale

/**
 * Addresses for places, from Google's geocoding service.
 */
class GeoCodingService(private val api: GoogleMapsApi) {

    /** The address at [point], in the device's language; empty where there is none. */
    fun reverseGeocode(point: GeoPoint): Maybe<Address> =
        api.reverseGeocode(GoogleMapsApi.latLng(point), Locale.getDefault().language)
            .flatMapMaybe { response ->
                val result = response.results.firstOrNull()
                // A result wins whatever the status; the status decides between empty and an error
                // only when there is no result.
                when {
                    result != null -> Maybe.just(result.toAddress())
                    // With no results, ZERO_RESULTS completes empty, while OVER_QUERY_LIMIT fails.
                    response.status in GoogleMapsApi.NO_RESULT -> Maybe.empty()
                    else -> Maybe.error(IOException("geocode: ${response.status}"))
                }
            }

    /** The addresses that match [query], best first; none where nothing matches. */
    fun search(query: String): Single<List<Address>> =
        api.geocode(query, Locale.getDefault().language)
            .flatMap { response ->
                when {
                    // A no-result status gives an empty list, not an error.
                    response.status == "OK" || response.status in GoogleMapsApi.NO_RESULT -> Single.just(response.results.map { it.toAddress() })
                    else -> Single.error(IOException("geocode: ${response.status}"))
                }
            }

    /** The places within [radius] metres of [point], nearest first, each at its street address. */
    fun nearbyPlaces(point: GeoPoint, radius: Int): Single<List<Address>> =
        api.nearbyPlaces(GoogleMapsApi.latLng(point), radius, Locale.getDefault().language)
            .flatMap { response ->
                if (response.status != "OK" && response.status !in GoogleMapsApi.NO_RESULT) {
                    Single.error(IOException("places: ${response.status}"))
                } else {
                    // Lookups run one after another in the places' order, so the list stays
                    // nearest first. A place whose lookup completes empty is left out, and a
                    // failing lookup fails the whole list. Each address takes the place's name and
                    // id, even a null id.
                    Observable.fromIterable(response.results).concatMapMaybe { place ->
                        reverseGeocode(GeoPoint(place.geometry.location.latitude, place.geometry.location.longitude))
                            .map { it.copy(poiName = place.name, placeId = place.placeId) }
                    }.toList()
                }
            }

    private fun GoogleGeoCodeResult.toAddress(): Address {
        // Takes the first component that lists the type, so a result with two "locality"
        // components uses the first.
        fun part(type: String) = components.firstOrNull { type in it.types }
        // The one locality fills both the long and the short locality fields.
        val locality = part("locality")?.longName
        return Address(
            streetNumber = part("street_number")?.longName,
            localityLong = locality,
            locality = locality,
            zip = part("postal_code")?.longName,
            country = part("country")?.longName,
            countryIso = part("country")?.shortName,
            streetName = part("route")?.longName,
            stationId = null,
            stationName = null,
            stationScheduleId = null,
            placeId = placeId,
            label = null,
            text = formattedAddress,
            latitude = geometry.location.latitude,
            longitude = geometry.location.longitude,
            poiName = null
        )
    }
}
