package eu.syrelio.features.maps.order

import eu.syrelio.api.model.order.Address

/** An end of an order as a header shows it. */
sealed class AddressLocation {
    abstract val address: Address?

    /** A known [address] (null while there is none). */
    data class Location(override val address: Address?) : AddressLocation()
}
