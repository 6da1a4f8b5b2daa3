package eu.syrelio.features.maps.order

import eu.syrelio.api.model.order.Address

/** An order's start or destination; a locked one can't be edited. */
sealed class OrderLocation(val address: Address?) {
    class Editable(address: Address?) : OrderLocation(address)
    class Locked(address: Address?) : OrderLocation(address)
}
