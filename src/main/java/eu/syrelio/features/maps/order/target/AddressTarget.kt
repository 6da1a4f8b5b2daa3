package eu.syrelio.features.maps.order.target

import eu.syrelio.api.model.order.Address

/**
 * What the pin in the middle of the map stands on.
 */
sealed class AddressTarget {

    /** An [address] (null while it is looked up), with the taxi's [eta] in minutes; [isExact] when the map rests. */
    open class OrderTargetAddress(open val eta: Int? = null, open val address: Address? = null, val isExact: Boolean = true) : AddressTarget() {
        val hapticFeedback get() = isExact
    }

    /** The pin of the start on the map. */
    data class Pin(override val eta: Int?, override val address: Address?, val exact: Boolean = true) : OrderTargetAddress(eta, address, exact)

    /** The map moves; the pin is lifted. */
    object AddressTargetNone : AddressTarget()

    object AddressTargetLoading : AddressTarget()
}

/**
 * The result of looking up the address under the pin: [Found] (null while looking) or [NotFound].
 * Inside this class the bare name is [AddressTarget.OrderTargetAddress], so its cases name it in full.
 */
sealed class OrderTargetAddress(eta: Int?, address: Address?, isExact: Boolean) : AddressTarget.OrderTargetAddress(eta, address, isExact) {

    class Found(eta: Int? = null, address: Address? = null, isExact: Boolean = true) : eu.syrelio.features.maps.order.target.OrderTargetAddress(eta, address, isExact) {
        constructor(address: Address) : this(null, address)

        override fun equals(other: Any?) = other is Found && other.address == address && other.isExact == isExact
        override fun hashCode() = 31 * (address?.hashCode() ?: 0) + isExact.hashCode()
    }

    object NotFound : eu.syrelio.features.maps.order.target.OrderTargetAddress(null, null, false)
}
