package eu.syrelio.storage.locations

import androidx.room.Embedded
import eu.syrelio.api.model.order.Address

/**
 * A recently used location as LocationDao.recentLocations() reads it: the row of locations (name
 * is its label, place its POI name, houseNumber its streetNumber, zipCode its zip) and, when the
 * location is bookmarked, its favourite. Schema 8 keeps no type, description or place id, so these
 * are null for locations read from the database.
 */
data class RecentLocation(
        val id: Long,
        val name: String,
        val place: String?,
        val street: String,
        val houseNumber: String,
        val zipCode: String,
        val city: String,
        val country: String,
        val countryCode: String,
        val latitude: Double,
        val longitude: Double,
        val type: String?,
        val description: String?,
        val placeId: String?,
        @Embedded
        val favorite: Favorite?
) {
    data class Favorite(val favoriteId: String?)

    fun toOrderAddress() = Address(
            streetNumber = houseNumber,
            localityLong = null,
            locality = city,
            zip = zipCode,
            country = country,
            countryIso = countryCode,
            streetName = street,
            stationId = null,
            stationName = null,
            stationScheduleId = null,
            placeId = placeId,
            label = name,
            text = null,
            latitude = latitude,
            longitude = longitude,
            poiName = place
    )
}
