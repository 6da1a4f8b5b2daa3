/*
 * Unwraps the draft from a resource; the value must be non-null, because !! throws otherwise.
 */
package eu.syrelio.features.maps.order.product

import eu.syrelio.resource.Resource
import eu.syrelio.features.maps.order.OrderDraft
import io.reactivex.functions.Function

internal object ResultUnwrapper : Function<Resource<OrderDraft>, OrderDraft> {

    override fun apply(result: Resource<OrderDraft>): OrderDraft = result.value!!

}
