/*
 * Maps an Order to ProductColors, using fixed fallback color values when the order has no product
 * color or text color.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.api.model.order.Order
import eu.syrelio.theme.ProductColors
import io.reactivex.functions.Function

object OrderLimitsMapper : Function<Order, ProductColors> {

    override fun apply(t: Order): ProductColors {
        return ProductColors(t.productColor ?: 0x00FFFFFF, t.productTextColor ?: 0xFFFFFF)
    }
}
