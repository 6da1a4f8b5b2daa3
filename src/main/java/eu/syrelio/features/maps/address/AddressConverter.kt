/*
 * Maps each field by hand between the order's address type and the API's address type. houseNumber
 * and streetNumber name the same field, as do countryShort and countryIso.
 */
package eu.syrelio.features.maps.address

import eu.syrelio.api.model.Bookmark
import eu.syrelio.api.model.order.Address
import eu.syrelio.storage.locations.RecentLocation
import eu.syrelio.api.model.Address as ApiAddress

/**
 * Converts between the addresses of orders ([Address]), of bookmarks and the account
 * ([ApiAddress]) and of recently used places.
 */
object AddressConverter {

    /**
     * The order address's localityLong, stationScheduleId and placeId have no source in the API
     * address and come out null.
     */
    @JvmStatic
    fun toDisplayAddress(address: ApiAddress) = Address(
        streetNumber = address.houseNumber,
        localityLong = null,
        locality = address.locality,
        zip = address.zip,
        country = address.country,
        countryIso = address.countryShort,
        streetName = address.streetName,
        stationId = address.stationId,
        stationName = address.stationName,
        stationScheduleId = null,
        placeId = null,
        label = address.label,
        text = address.text,
        latitude = address.latitude,
        longitude = address.longitude,
        poiName = address.poiName
    )

    /**
     * Those three fields are dropped here, so converting an order address to the API type and back
     * loses them.
     */
    @JvmStatic
    fun toApiAddress(address: Address) = ApiAddress().apply {
        houseNumber = address.streetNumber
        locality = address.locality
        zip = address.zip
        country = address.country
        countryShort = address.countryIso
        streetName = address.streetName
        stationId = address.stationId
        stationName = address.stationName
        label = address.label
        text = address.text
        latitude = address.latitude
        longitude = address.longitude
        poiName = address.poiName
    }

    /**
     * A bookmark is handed straight to toDisplayAddress, so it converts the same way as any API
     * address.
     */
    @JvmStatic
    fun fromBookmark(bookmark: Bookmark) = toDisplayAddress(bookmark)

    @JvmStatic
    fun fromRecentLocation(recent: RecentLocation) = recent.toOrderAddress()
}
