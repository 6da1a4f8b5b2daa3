package eu.syrelio.features.maps.order

import eu.syrelio.api.model.Station
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.DistanceInfo
import eu.syrelio.api.model.order.OptionValue
import eu.syrelio.api.model.order.Product
import eu.syrelio.api.model.order.ProductOption
import eu.syrelio.features.route.Route
import eu.syrelio.resource.Resource
import io.reactivex.Maybe

/** One end of a trip: an address, or a station picked among [stations]. */
sealed class Waypoint {
    abstract val address: Address?

    data class AddressPoint(override val address: Address?) : Waypoint()

    data class StationPoint(val station: Station, val stations: List<Station>, override val address: Address?) : Waypoint()
}

/** The trip of an order: its [start], its [destination] and, once both are known, its [route]. */
data class OrderState(val start: Waypoint, val destination: Waypoint, val route: Maybe<Route>) {
    /** The start address, once there is one. */
    val address: Resource<Address> get() = start.address?.let { Resource.Success(it) } ?: Resource.Empty()

    companion object {
        @JvmField
        val EMPTY = OrderState(Waypoint.AddressPoint(null), Waypoint.AddressPoint(null), Maybe.empty())
    }
}

/** An order being put together: the chosen [product], the option values so far by option id, the [trip]. */
data class OrderDraft(
    val product: Product?,
    val options: Map<String, OptionValue>,
    val trip: OrderState,
    val products: Resource<List<Product>> = Resource.Empty()
) {
    val selectedProduct get() = product
    val values get() = options
    val optionValues get() = options
}

/** A trip with the price estimate of the chosen product for it. */
data class PricedTrip(val start: Waypoint, val destination: Waypoint, val distanceInfo: Resource<DistanceInfo>) {
    companion object {
        @JvmStatic
        fun empty() = PricedTrip(Waypoint.AddressPoint(null), Waypoint.AddressPoint(null), Resource.Empty())
    }
}

/** The products offered at the start address, and which one is chosen. */
data class ProductSelection(val products: List<Product>, val selectedId: String?)

/** Where the order steps stand. */
sealed class OrderStep {
    /** Choosing the start (and destination) on the map. */
    data class StartStep(val isMapMovedByUser: Boolean) : OrderStep()

    /** Choosing the product and its options. */
    object ProductStep : OrderStep()

    /** Filling in the mandatory [option]. */
    data class OptionStep(val option: ProductOption<*>) : OrderStep()

    /** Everything is given; the order is sent or confirmed. */
    object FinalStep : OrderStep()

    /** The step of [option] was left by going back. */
    data class Popped(val option: ProductOption<*>) : OrderStep()
}
