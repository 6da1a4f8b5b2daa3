/*
 * Moshi adapter that writes an Address as JSON by copying every address field into a
 * UserScopedAddress and adding the current user's full name and formatted phone number.
 */
package eu.syrelio.api.adapter

import com.squareup.moshi.ToJson
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.UserScopedAddress
import eu.syrelio.data.user.UserRepository
import javax.inject.Provider

class AddressAdapter(private val userDataRepository: Provider<UserRepository>) {

	@ToJson
	fun toJson(address: Address): UserScopedAddress {
		// The repository is taken from the Provider on each call, so the user is read when
		// serializing happens; with no user, both added fields are null.
		val user = userDataRepository.get().userState.value
		return UserScopedAddress(
			streetNumber = address.streetNumber,
			zip = address.zip,
			locality = address.locality,
			localityLong = address.localityLong,
			country = address.country,
			countryIso = address.countryIso,
			streetName = address.streetName,
			stationId = address.stationId,
			stationName = address.stationName,
			stationScheduleId = address.stationScheduleId,
			placeId = address.placeId,
			label = address.label,
			text = address.text,
			latitude = address.latitude,
			longitude = address.longitude,
			customerName = user?.fullName,
			phoneNumber = user?.userPhoneNumber?.formattedNumber
		)
	}
}
