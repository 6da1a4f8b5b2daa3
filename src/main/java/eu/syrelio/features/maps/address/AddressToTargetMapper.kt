package eu.syrelio.features.maps.address

import eu.syrelio.api.model.order.Address
import eu.syrelio.features.map.geo.MapPosition
import eu.syrelio.features.maps.order.target.AddressTarget
import io.reactivex.functions.Function

/**
 * Maps an address to an address target.
 *
 */
private class AddressToTargetMapper(
    private val position: MapPosition
) : Function<Address, AddressTarget> {

    /**
     * Maps an address to an address target that is flagged unless the position is fixed.
     */
    override fun apply(address: Address) =
        AddressTarget.OrderTargetAddress(null, address, !position.fixed)
}
