package eu.syrelio.features.menu.history.preorder

import eu.syrelio.api.model.order.DistanceInfo
import eu.syrelio.features.maps.order.AddressLocation

/** The top of an order's option list: where from and to, how far and how long, and the product. */
data class PreOrderHeader(
    val start: AddressLocation,
    val destination: AddressLocation,
    val distance: DistanceInfo,
    val product: ProductInfo
)

/** The product of an order as a header shows it: its [name], an optional [description] and its [icon] URL. */
data class ProductInfo(val name: String, val description: String?, val icon: String?)
