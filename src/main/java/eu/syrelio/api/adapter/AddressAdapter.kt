package eu.syrelio.api.adapter

import com.squareup.moshi.ToJson
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.UserScopedAddress
import eu.syrelio.data.user.UserRepository
import javax.inject.Provider

class AddressAdapter(private val userDataRepository: Provider<UserRepository>) {

	/**
	 * Moshi writes every Address as a UserScopedAddress with the current user's name and phone
	 * added. Both are null when no user state is set.
	 */
	@ToJson
	fun toJson(address: Address): UserScopedAddress {
		// The repository is fetched through the Provider only when an address is serialized.
		val user = userDataRepository.get().userState.value
		return UserScopedAddress(
			houseNumber = address.streetNumber,
			zip = address.zip,
			city = address.locality,
			cityLong = address.localityLong,
			country = address.country,
			countryIso = address.countryIso,
			street = address.streetName,
			stationId = address.stationId,
			stationName = address.stationName,
			scheduleId = address.stationScheduleId,
			placeId = address.placeId,
			label = address.label,
			alias = address.text,
			lat = address.latitude,
			lon = address.longitude,
			customerFirstName = user?.fullName,
			customerPhone = user?.userPhoneNumber?.formattedNumber
		)
	}
}
